/*
 * Pending cells stay in the synced cell list but are skipped by getItemCount and getCell, so
 * RecyclerView sees only prepared ones. Completions are brought to the main thread before they
 * change pending or notify.
 */
package com.ixrotor.android.mln.streams.adapter.preparable;

import android.os.Handler;
import android.os.Looper;

import com.ixrotor.android.mln.streams.adapter.ListPresenter;
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder;
import com.ixrotor.android.mln.streams.adapter.StreamAdapter;
import com.ixrotor.android.mln.streams.adapter.StreamDataListAdapter;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * A stream data list adapter that hides a cell whose presenter is {@link Preparable} until it
 * reports its preparation complete. The cell then joins the visible positions with
 * notifyItemInserted; a preparation completing while the data is set, or while its cell is created,
 * only marks the cell ready, since the caller's own notify covers it. Cells leaving the list have
 * their preparation cancelled.
 */
public class PreparingStreamDataAdapter extends StreamDataListAdapter {

    /**
     * Compared by identity, like the cells themselves during a sync.
     */
    private final Set<Cell<?, ?, ?>> pending = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set only around prepare, so a listener called back synchronously is not taken for a later
     * insertion.
     */
    private boolean creatingCell;

    public PreparingStreamDataAdapter(List<? extends StreamAdapter.Extension> extensions) {
        super(extensions);
    }

    @Override
    public int getItemCount() {
        List<Cell<?, ?, ?>> cells = syncedCells();
        // Example: 5 cells with 2 still preparing give a count of 3.
        return cells.size() - pending.size();
    }

    @Override
    public Cell<?, ? extends ListPresenter<?>, ? extends PresentableViewHolder<?, ?>> getCell(int position) {
        // Counts the visible cells seen so far; for cells [a, b pending, c], position 1 gives c.
        int visible = -1;
        for (Cell<?, ?, ?> cell : syncedCells()) {
            if (!pending.contains(cell) && ++visible == position) {
                return cell;
            }
        }
        throw new IndexOutOfBoundsException("No prepared cell at " + position + ", count " + (visible + 1));
    }

    @Override
    protected void onCellCreated(final Cell<?, ?, ?> cell) {
        Object presenter = cell.getPresenter();
        if (presenter instanceof Preparable) {
            pending.add(cell);
            creatingCell = true;
            ((Preparable) presenter).prepare(() -> {
                // onPrepared always runs on the main thread, posted there when the listener is
                // called on another thread.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    onPrepared(cell);
                } else {
                    mainHandler.post(() -> onPrepared(cell));
                }
            });
            creatingCell = false;
        }
    }

    @Override
    protected void onCellDropped(Cell<?, ?, ?> cell) {
        // A completion posted before this runs finds the cell out of pending and notifies nothing.
        pending.remove(cell);
        Object presenter = cell.getPresenter();
        if (presenter instanceof Preparable) {
            ((Preparable) presenter).cancelPrepare();
        }
    }

    private void onPrepared(Cell<?, ?, ?> cell) {
        // The notify from the caller that is setting data or adding the cell will already count
        // it.
        if (isSyncing() || creatingCell) {
            pending.remove(cell);
            return;
        }
        // Syncing first drops the cell (and its pending mark) if its data has left the list.
        List<Cell<?, ?, ?>> cells = syncedCells();
        if (!pending.remove(cell)) {
            // already shown, or dropped
            return;
        }
        // Example: cells [a, b pending, c just prepared] put c at index 1, since b is skipped.
        int visibleIndex = 0;
        for (Cell<?, ?, ?> other : cells) {
            if (other == cell) {
                notifyItemInserted(visibleIndex);
                return;
            }
            if (!pending.contains(other)) {
                visibleIndex++;
            }
        }
    }
}
