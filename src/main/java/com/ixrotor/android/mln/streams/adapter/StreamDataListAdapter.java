/*
 * Keeps a cells list parallel to the data list and rebuilds it lazily: each access through
 * syncedCells first compares the two by identity and, if they differ, reuses old cells for data
 * objects still present and creates cells for new ones. Subclasses follow cell creation and
 * removal through onCellCreated and onCellDropped.
 */
package com.ixrotor.android.mln.streams.adapter;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A stream adapter over a list of stream data. The list the caller passes is held, not copied, so
 * edits the caller makes to it show after its next notify. Cells are created eagerly on
 * {@link #setData} and kept while their data object stays in the list, so a presenter keeps its
 * state across changes. No method here notifies: callers do.
 */
public class StreamDataListAdapter extends StreamAdapter.Mutable {

    /**
     * Starts as an immutable empty list and is reset to one on null, so addData needs a mutable
     * list from setData.
     */
    private List<?> data = Collections.emptyList();
    /**
     * One cell per position of data, checked against data on every access because the caller may
     * edit its list directly.
     */
    private final List<Cell<?, ?, ?>> cells = new ArrayList<>();
    /**
     * Set during a sync, so a hook reaching syncedCells from inside it gets the cells as they
     * stand instead of starting another sync.
     */
    private boolean syncing = false;

    public StreamDataListAdapter(List<? extends StreamAdapter.Extension> extensions) {
        super(extensions);
    }

    public List<?> getData() {
        return data;
    }

    public void setData(List<?> data) {
        this.data = data == null ? Collections.emptyList() : data;
        syncCells();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void addData(int position, StreamData item) {
        // Brings cells in line with data first, so the position means the same index in both
        // lists; afterwards both grow together and stay in sync.
        syncCells();
        ((List<Object>) data).add(position, item);
        Cell<?, ?, ?> cell = createCell(item);
        cells.add(position, cell);
        // Called outside any sync, so isSyncing is false in the hook.
        onCellCreated(cell);
    }

    /**
     * Removes the data at the position without notifying.
     *
     * @return the removed data
     */
    public StreamData removeData(int position) {
        syncCells();
        data.remove(position);
        Cell<?, ?, ?> cell = cells.remove(position);
        onCellDropped(cell);
        return cell.getData();
    }

    @Override
    public int getItemCount() {
        // Read from data alone, so direct edits count at once, before the cells catch up.
        return data.size();
    }

    @Override
    public Cell<?, ? extends ListPresenter<?>, ? extends PresentableViewHolder<?, ?>> getCell(int position) {
        return syncedCells().get(position);
    }

    /**
     * The cells of the current data, in data order.
     */
    protected List<Cell<?, ?, ?>> syncedCells() {
        syncCells();
        return cells;
    }

    /**
     * Whether cells are being created or dropped for the current data.
     */
    protected boolean isSyncing() {
        return syncing;
    }

    /**
     * Called for every new cell, after it joined the cells.
     */
    protected void onCellCreated(Cell<?, ?, ?> cell) {
    }

    /**
     * Called for every cell whose data left the list.
     */
    protected void onCellDropped(Cell<?, ?, ?> cell) {
    }

    private void syncCells() {
        if (syncing || inSync()) {
            return;
        }
        syncing = true;
        try {
            // Old cells are reused by data identity, each at most once, so duplicates get their own.
            Map<Object, ArrayDeque<Cell<?, ?, ?>>> old = new IdentityHashMap<>();
            for (Cell<?, ?, ?> cell : cells) {
                ArrayDeque<Cell<?, ?, ?>> queue = old.get(cell.getData());
                if (queue == null) {
                    queue = new ArrayDeque<>();
                    old.put(cell.getData(), queue);
                }
                queue.add(cell);
            }
            cells.clear();
            List<Cell<?, ?, ?>> created = new ArrayList<>();
            for (Object item : data) {
                ArrayDeque<Cell<?, ?, ?>> queue = old.get(item);
                // Example: old cells for [a, b] and new data [b, a, a] reuse b's and a's cells and
                // create one new cell for the second a.
                Cell<?, ?, ?> cell = queue == null ? null : queue.poll();
                if (cell == null) {
                    cell = createCell((StreamData) item);
                    created.add(cell);
                }
                cells.add(cell);
            }
            for (ArrayDeque<Cell<?, ?, ?>> queue : old.values()) {
                for (Cell<?, ?, ?> cell : queue) {
                    // Every cell not polled above has no place in the new data; drops are reported
                    // before creations, with cells already holding the new list.
                    onCellDropped(cell);
                }
            }
            for (Cell<?, ?, ?> cell : created) {
                onCellCreated(cell);
            }
        } finally {
            // Reset even if createCell throws for data no extension accepts.
            syncing = false;
        }
    }

    private boolean inSync() {
        int size = data.size();
        if (size != cells.size()) {
            return false;
        }
        for (int i = 0; i < size; i++) {
            // Identity, not equals: an equal but new object gets a new cell and presenter.
            if (cells.get(i).getData() != data.get(i)) {
                return false;
            }
        }
        return true;
    }
}
