/*
 * Data enters only through createCell, which a subclass calls to wrap each item; from then on
 * RecyclerView reads everything through getCell. The view type is the matching extension's list
 * index, so onCreateViewHolder maps it straight back to a view holder factory. The cell remembers
 * the holder it was last bound to, which lets a rebind to a new holder take the presenter off the
 * old one first. Hooks from HookableAdapter run after creation and after each bind.
 */
package com.ixrotor.android.mln.streams.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.ixrotor.android.mln.streams.adapter.hookable.HookableAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The base adapter of every stream list. Each item is wrapped in a {@link Cell} that holds the
 * item, the first registered {@link Extension} accepting it (its index is the view type) and one
 * presenter created with the cell. Binding attaches the cell's presenter to the holder; recycling
 * detaches it. Subclasses decide which cells exist ({@link #getItemCount}, {@link #getCell}).
 */
public abstract class StreamAdapter extends HookableAdapter<PresentableViewHolder<?, ?>> {

    /**
     * Item ids are handed out once per cell, so they survive moves; ids of items may repeat, so
     * they are not used.
     */
    private static long nextItemId = 1;

    /**
     * Copied at construction, so the caller's later edits cannot shift the indexes already in use
     * as view types.
     */
    private final List<Extension> extensions;

    protected StreamAdapter(List<? extends Extension> extensions) {
        this.extensions = new ArrayList<>(extensions);
    }

    @Override
    public abstract int getItemCount();

    /**
     * getItemViewType, getItemId and onBindViewHolder each call it separately, so all three must
     * get the same cell for a position until the data changes.
     */
    public abstract Cell<?, ? extends ListPresenter<?>, ? extends PresentableViewHolder<?, ?>> getCell(int position);

    /**
     * Wraps data in a new cell with a new presenter from the first extension, in registration
     * order, that accepts it.
     *
     * @throws IllegalArgumentException when no extension accepts the data
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected Cell<?, ?, ?> createCell(StreamData data) {
        // Example: with extensions [A, B] both accepting the data, A wins and the view type is 0;
        // if only B accepts, it is 1.
        for (int i = 0; i < extensions.size(); i++) {
            Extension extension = extensions.get(i);
            if (extension.shouldExtend(data)) {
                ListPresenter<?> presenter = extension.getPresenterFactory().createPresenter(data);
                // Raw type, since the presenter's type parameter is only known at runtime; the
                // item id is fixed here for the cell's whole life.
                return new Cell(data, presenter, i, nextItemId());
            }
        }
        throw new IllegalArgumentException("No stream extension registered for " + data);
    }

    /**
     * Synchronized on the class because the counter is static and shared by every adapter; ids run
     * 1, 2, 3 across all of them.
     */
    private static synchronized long nextItemId() {
        return nextItemId++;
    }

    @Override
    public int getItemViewType(int position) {
        return getCell(position).viewType;
    }

    @Override
    public long getItemId(int position) {
        // Taken from the cell, so it follows the item when it moves; RecyclerView only uses it
        // once stable ids are enabled.
        return getCell(position).itemId;
    }

    @NonNull
    @Override
    public PresentableViewHolder<?, ?> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is an index into extensions, so every type returned by getItemViewType is in
        // range.
        PresentableViewHolder<?, ?> holder =
            extensions.get(viewType).getViewHolderFactory().createViewHolder(parent);
        // Hooks see the new holder before any presenter is set on it.
        dispatchCreate(holder, viewType);
        return holder;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onBindViewHolder(@NonNull PresentableViewHolder<?, ?> holder, int position) {
        Cell<?, ?, ?> cell = getCell(position);
        PresentableViewHolder<?, ?> previous = cell.holder;
        // A cell bound again to another holder (after a full change) leaves the old one first, so
        // recycling the old holder later cannot detach the presenter from the new one.
        if (previous != null && previous != holder && previous.getPresenter() == cell.presenter) {
            previous.unsetPresenter();
        }
        // Remembered so that the next bind of this cell to a different holder can take the
        // presenter off this one.
        cell.holder = holder;
        ((PresentableViewHolder) holder).setPresenter(cell.presenter);
        // Hooks run after the presenter is set.
        dispatchBind(holder, position);
    }

    @Override
    public void onViewRecycled(@NonNull PresentableViewHolder<?, ?> holder) {
        // cell.holder still points here afterwards; onBindViewHolder compares presenters before
        // unsetting, so the stale reference does no harm.
        holder.unsetPresenter();
    }

    @Override
    public void onViewAttachedToWindow(@NonNull PresentableViewHolder<?, ?> holder) {
        // Attachment differs from binding: a bound holder may sit detached in RecyclerView's
        // cache, so visibility is reported here rather than on bind.
        holder.onVisibilityChange(true);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull PresentableViewHolder<?, ?> holder) {
        holder.onVisibilityChange(false);
    }

    /**
     * Creates presenters for the data of one registration.
     */
    public interface PresenterFactory<D extends StreamData, V, P extends ListPresenter<V>> {
        /**
         * Whether this factory takes the data; lets one data class be registered more than once.
         */
        boolean canCreate(D data);

        /**
         * Called once per cell, from createCell, after canCreate has accepted the data.
         */
        P createPresenter(D data);
    }

    /**
     * Tells whether some registration can show the data.
     */
    public interface Extendable {
        boolean shouldExtend(StreamData data);
    }

    /**
     * One registration: a data class, the factory of its presenters and the factory of its view
     * holders.
     */
    public static class Extension<D extends StreamData, V, P extends ListPresenter<V>,
        VH extends PresentableViewHolder<?, ?>,
        PF extends PresenterFactory<D, V, P>,
        VF extends ViewHolderFactory<? extends VH>> implements Extendable {

        private final Class<D> dataClass;
        private final PF presenterFactory;
        private final VF viewHolderFactory;

        public Extension(Class<D> dataClass, PF presenterFactory, VF viewHolderFactory) {
            this.dataClass = dataClass;
            this.presenterFactory = presenterFactory;
            this.viewHolderFactory = viewHolderFactory;
        }

        public Class<D> getDataClass() {
            return dataClass;
        }

        public PF getPresenterFactory() {
            return presenterFactory;
        }

        public VF getViewHolderFactory() {
            return viewHolderFactory;
        }

        /**
         * The class is checked first, so canCreate never sees data of another class.
         */
        @Override
        public boolean shouldExtend(StreamData data) {
            return dataClass.isInstance(data) && presenterFactory.canCreate(dataClass.cast(data));
        }
    }

    /**
     * One item of the list with its presenter, created once per cell.
     */
    public static class Cell<D extends StreamData, P extends ListPresenter<?>, VH extends PresentableViewHolder<?, ?>> {
        private final D data;
        private final P presenter;
        /**
         * The index of the accepting extension in the adapter's list.
         */
        final int viewType;
        final long itemId;
        /**
         * The holder the presenter was last attached to.
         */
        PresentableViewHolder<?, ?> holder;

        Cell(D data, P presenter, int viewType, long itemId) {
            this.data = data;
            this.presenter = presenter;
            this.viewType = viewType;
            this.itemId = itemId;
        }

        public D getData() {
            return data;
        }

        public P getPresenter() {
            return presenter;
        }
    }

    /**
     * A stream adapter whose items can be inserted from outside (ads).
     */
    public abstract static class Mutable extends StreamAdapter {
        protected Mutable(List<? extends Extension> extensions) {
            super(extensions);
        }

        /**
         * Inserts data at the position without notifying; the caller notifies.
         */
        public abstract void addData(int position, StreamData data);
    }
}
