/*
 * Shared test data for the adapter tests: Items that are wide or narrow, and Slow items whose
 * presenter prepares asynchronously. The presenter records the view attached to it, and the holder
 * records its tint and whether a presenter was attached when the tint arrived. extensions() lists
 * three factories in an order chosen so that the first acceptance decides view type, holder kind
 * and presenter class.
 */
package com.ixrotor.android.mln.streams.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook;
import com.ixrotor.android.mln.streams.adapter.preparable.Preparable;

import java.util.Arrays;
import java.util.List;

/**
 * Small data, presenters and holders for the stream adapter tests.
 */
final class TestStreams {
    private TestStreams() {
    }

    /**
     * isWide drives the span size, so a wide item fills the whole row in the span lookup.
     */
    static class Item implements StreamData, StreamData.Spannable {
        final String id;
        final boolean wide;

        Item(String id, boolean wide) {
            this.id = id;
            this.wide = wide;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public boolean isWide() {
            return wide;
        }
    }

    /** Shown by a Preparable presenter. */
    static class Slow extends Item {
        /**
         * When true, prepare completes inside the call itself; when false, completion waits until
         * a test calls the stored listener.
         */
        final boolean atOnce;

        Slow(String id, boolean atOnce) {
            // A Slow item is always wide, so its cell fills the whole row.
            super(id, true);
            this.atOnce = atOnce;
        }
    }

    /**
     * Marker view type. Holder implements it so that a presenter can attach a holder directly.
     */
    interface ItemView {
    }

    /**
     * Keeps the attached view so tests can see binding set it and recycling clear it.
     */
    static class Presenter implements ListPresenter<ItemView> {
        final StreamData data;
        ItemView view;

        Presenter(StreamData data) {
            this.data = data;
        }

        @Override
        public void attachView(ItemView view) {
            this.view = view;
        }

        @Override
        public void detach() {
            view = null;
        }

        @Override
        public Class<ItemView> getViewType() {
            return ItemView.class;
        }
    }

    static class SlowPresenter extends Presenter implements Preparable {
        /**
         * Kept so a test can complete preparation later, or more than once, from outside.
         */
        Preparable.PrepListener listener;
        boolean cancelled;

        SlowPresenter(Slow data) {
            super(data);
        }

        @Override
        public void prepare(Preparable.PrepListener listener) {
            // The listener is stored before any completion, so a test can reach it even for an
            // atOnce item.
            this.listener = listener;
            if (((Slow) data).atOnce) {
                listener.onPrepComplete();
            }
        }

        @Override
        public void cancelPrepare() {
            cancelled = true;
        }
    }

    /**
     * The tint fields let tests check that hooks run when a holder is created, before the adapter
     * attaches a presenter.
     */
    static class Holder extends PresentableViewHolder<ItemView, Presenter> implements ItemView, StreamTintHook.Tintable {
        final String kind;
        Integer tint;
        boolean attachedWhenTinted;

        Holder(View view, String kind) {
            super(view);
            this.kind = kind;
        }

        @Override
        public void setTint(int tint) {
            this.tint = tint;
            // Captured at tint time; false means the hook ran before any presenter was attached.
            attachedWhenTinted = getPresenter() != null;
        }
    }

    /**
     * Each holder carries the kind string, so tests can tell which extension's factory made it.
     */
    static ViewHolderFactory<Holder> holders(String kind) {
        return new ViewHolderFactory<Holder>() {
            @Override
            public Holder createViewHolder(ViewGroup parent) {
                return new Holder(new View(parent.getContext()), kind);
            }
        };
    }

    /** Items by wideness ("wide", "narrow"), then Slow items ("slow"). */
    static List<StreamAdapter.Extension> extensions() {
        // Order matters, because the first extension whose class and canCreate accept the data
        // wins. Slow items are always wide, so the first factory must exclude them explicitly. The
        // second factory rejects them because they are wide, which leaves every Slow item to the
        // third.
        return Arrays.asList(
            new StreamAdapter.Extension<>(Item.class, new StreamAdapter.PresenterFactory<Item, ItemView, Presenter>() {
                @Override
                public boolean canCreate(Item data) {
                    return data.wide && !(data instanceof Slow);
                }

                @Override
                public Presenter createPresenter(Item data) {
                    return new Presenter(data);
                }
            }, holders("wide")),
            new StreamAdapter.Extension<>(Item.class, new StreamAdapter.PresenterFactory<Item, ItemView, Presenter>() {
                @Override
                public boolean canCreate(Item data) {
                    return !data.wide;
                }

                @Override
                public Presenter createPresenter(Item data) {
                    return new Presenter(data);
                }
            }, holders("narrow")),
            new StreamAdapter.Extension<>(Slow.class, new StreamAdapter.PresenterFactory<Slow, ItemView, SlowPresenter>() {
                @Override
                public boolean canCreate(Slow data) {
                    return true;
                }

                @Override
                public SlowPresenter createPresenter(Slow data) {
                    return new SlowPresenter(data);
                }
            }, holders("slow")));
    }
}
