/*
 * Mirrors whether a RecyclerView adapter is empty onto an EmptiableListContainer. One observer
 * instance is registered on whichever adapter is current, and every data change it hears, like
 * every adapter swap, ends in update(), which rereads the item count instead of tracking it.
 */
package com.ixrotor.android.mln.streams.util;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps an {@link EmptiableListContainer} showing its empty panel exactly while the watched
 * adapter has no items.
 */
public class EmptyRecyclerViewWatcher {
    private final EmptiableListContainer container;
    private RecyclerView.Adapter<?> adapter;

    /**
     * Created once and kept, so setAdapter can unregister exactly the instance it registered
     * earlier.
     */
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            update();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            update();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            update();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            update();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            update();
        }
    };

    public EmptyRecyclerViewWatcher(EmptiableListContainer container) {
        this.container = container;
    }

    /**
     * Watches the adapter instead of the previous one (null: watch none) and updates at once.
     */
    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        // Unregistering first means changes to a replaced adapter no longer reach the container.
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        // Swapping adapters fires no observer callback, so the state is pushed here; with no
        // adapter the container is told it is empty.
        update();
    }

    private void update() {
        container.onEmpty(adapter == null || adapter.getItemCount() == 0);
    }
}
