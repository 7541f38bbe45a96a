package com.ixrotor.android.mln.streams.util;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Preconditions;
import com.ixrotor.android.mln.streams.adapter.StreamAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * We want to manage our custom {@link GridLayoutManager.SpanSizeLookup}
 * independently from the view, which means we need to keep the spans in sync
 * with the top level adapter -- this is along the lines of custom span
 * management so we can handle wide vs narrow spans.
 */
public class CustomSpanSizeLookup
    extends GridLayoutManager.SpanSizeLookup {
    /**
     * Span count of a wide cell and of any unknown position; narrow cells always take 1.
     */
    private int maxWidth;
    private List<Boolean> wideSpans = new ArrayList<>();
    private final RecyclerView.AdapterDataObserver observer;
    private StreamAdapter adapter;

    /**
     * Class will initialize with the correct columns and synchronize the
     * specification to the provided adapter.
     *
     * @param columns number of columns to use when span sizing
     * @param adapter adapter containing all of the columns information to keep
     *                in sync
     */
    public CustomSpanSizeLookup(
        int columns,
        StreamAdapter adapter) {
        this.maxWidth = columns;
        this.observer = new CellDataObserver();
        // With the index cache on, every change to wideSpans or maxWidth must call
        // invalidateSpanIndexCache, or the layout reuses stale span indices.
        setSpanIndexCacheEnabled(true);
        setAdapter(adapter);
    }

    /**
     * The previous adapter is unregistered first so its events stop changing wideSpans. wideSpans
     * is rebuilt here from a non-null adapter and again whenever the adapter reports a change.
     */
    public void setAdapter(StreamAdapter adapter) {
        if (this.adapter != null) {
            clear();
        }

        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
            syncSpans();
        }
    }

    public void clear() {
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(observer);
            adapter = null;
        }
    }

    /**
     * Changes the number of columns used for wide spans.
     *
     * @param columns number of columns a wide span occupies
     */
    public void setColumns(int columns) {
        maxWidth = columns;
        invalidateSpanIndexCache();
    }

    /**
     * Return the span specification for the given position.
     * <p>
     * If position is outside of the data currently represented by the
     * underlying data set, the maximum spansize is returned.
     *
     * @param position adapter position to look up
     * @return the size of the span
     */
    @Override
    public int getSpanSize(int position) {
        // Positions outside the list, such as before the first sync, take a full row.
        if (position >= 0 && position < wideSpans.size()) {
            return wideSpans.get(position) ? maxWidth : 1;
        }
        return maxWidth;
    }

    public void addSpanAt(int position, boolean isWide) {
        // Only inserts in front of an existing entry. A position at or past the size is ignored,
        // so this never appends.
        if (wideSpans.size() <= position) {
            return;
        }
        wideSpans.add(position, isWide);
        invalidateSpanIndexCache();
    }

    public void removeSpanAt(int position) {
        if (wideSpans.size() <= position) {
            return;
        }
        wideSpans.remove(position);
        invalidateSpanIndexCache();
    }

    /**
     * Called whenever the top level adapter triggers an onChanged event.
     */
    private void syncSpans() {
        Preconditions.checkNotNull(adapter, "syncSpans should always be called from "
            + "the observer which requires us to hold reference to adapter");
        // Rebuilds the whole list, calling getCell once per item on every full or range change.
        wideSpans.clear();
        final int count = adapter.getItemCount();
        StreamAdapter.Cell cell;
        for (int i = 0; i < count; i++) {
            cell = adapter.getCell(i);
            wideSpans.add(StreamDataUtils.isWide(cell.getData()));
        }
        invalidateSpanIndexCache();
    }

    /**
     * Called whenever the top level adapter triggers an onItemRangeInserted
     * event.
     */
    private void addSpans(int positionStart, int itemCount) {
        Preconditions.checkNotNull(adapter,
            "addSpans should only ever be called from the observer");
        StreamAdapter.Cell cell;
        // The adapter already holds the new items here. Inserting 2 items at 3 fills positions 3
        // and 4 and shifts the old entry at 3 to 5.
        for (int i = 0, pos = positionStart; i < itemCount; i++, pos++) {
            cell = adapter.getCell(pos);
            wideSpans.add(pos, StreamDataUtils.isWide(cell.getData()));
        }
        invalidateSpanIndexCache();
    }

    /**
     * Called whenever the top level adapter triggers an onItemRangeRemoved
     * event.
     */
    private void removeSpans(int positionStart, int itemCount) {
        // each removal shifts the following spans down onto positionStart
        for (int i = 0; i < itemCount; i++) {
            wideSpans.remove(positionStart);
        }
        invalidateSpanIndexCache();
    }

    /**
     * Provides the "hooks" to apply width specifications to a specific index.
     */
    private class CellDataObserver
        extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            syncSpans();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            // Range changes resync the whole list, not only the changed range.
            syncSpans();
        }

        @Override
        public void onItemRangeChanged(
            int positionStart,
            int itemCount,
            Object payload) {
            super.onItemRangeChanged(positionStart, itemCount, payload);
            syncSpans();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            CustomSpanSizeLookup.this.addSpans(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            CustomSpanSizeLookup.this.removeSpans(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition,
                                     int itemCount) {
            // A move is a removal followed by an insertion, so the moved cells' wide flags are
            // read again from the adapter at their new positions.
            CustomSpanSizeLookup.this.removeSpans(fromPosition, itemCount);
            CustomSpanSizeLookup.this.addSpans(toPosition, itemCount);
        }
    }
}
