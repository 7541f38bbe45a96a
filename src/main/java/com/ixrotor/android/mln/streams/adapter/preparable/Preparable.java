/*
 * The adapter calls prepare as the cell is created and cancelPrepare when its data leaves the
 * list; the listener may be called from any thread.
 */
package com.ixrotor.android.mln.streams.adapter.preparable;

/**
 * A presenter that must load something before its cell may be shown. Only
 * {@link PreparingStreamDataAdapter} honours it; other adapters show the cell at once.
 */
public interface Preparable {
    /**
     * Starts preparing; the listener is told once the cell can be shown (possibly at once).
     */
    void prepare(PrepListener listener);

    /**
     * The cell left the list; stop preparing.
     */
    void cancelPrepare();

    interface PrepListener {
        void onPrepComplete();
    }
}
