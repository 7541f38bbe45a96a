/*
 * Each callback passes the data object itself, not its id, which StreamData allows to repeat; the
 * owner decides what accepting, moving or removing means for its list.
 */
package com.ixrotor.android.mln.streams.adapter;

/**
 * Callbacks through which cells and list gestures hand stream data back to whoever owns the list.
 */
public interface StreamRouter {
    /**
     * Answers an item that offers a choice (a tutorial card: accept or dismiss).
     */
    interface Acceptor {
        void acceptData(StreamData data);

        void dismissData(StreamData data);
    }

    /**
     * Moves an item to the place of another (drag and drop).
     */
    interface Mover {
        void moveData(StreamData source, StreamData target);
    }

    /**
     * Removes an item (swipe away).
     */
    interface Remover {
        void removeData(StreamData data);
    }
}
