/*
 * The capabilities are independent nested interfaces an item implements as needed, except that
 * Flexible extends Spannable, so a flexible item also reports isWide.
 */
package com.ixrotor.android.mln.streams.adapter;

/**
 * One item of a stream list. The id is advisory identity only: ids may repeat or change, so the
 * adapter never uses them as unique keys. The nested interfaces are optional capabilities an item
 * may add.
 */
public interface StreamData {
    String getId();

    /**
     * An item that takes either a full row (wide) or a single column (narrow) in a grid.
     */
    interface Spannable {
        boolean isWide();
    }

    /**
     * A spannable item whose wideness can be changed.
     */
    interface Flexible extends Spannable {
        void setWide(boolean wide);

        boolean isFlexible();
    }

    /**
     * An item holding objects (such as native ads) that must be released when it leaves the list.
     */
    interface Destroyable {
        void destroy();
    }

    /**
     * An item that forbids insertions (ads) directly before or after it.
     */
    interface Guardable {
        /**
         * Returns a single direction, so an item closes one neighbouring slot, not both.
         */
        Direction getGuardingDirection();

        enum Direction {
            /** Nothing may be inserted directly before the item. */
            PREVIOUS,
            /** Nothing may be inserted directly after the item. */
            NEXT
        }
    }

    /**
     * An item the user may drag to another place.
     */
    interface Movable {
        boolean isMovable();
    }

    /**
     * An item the user may swipe away (handled by a {@link StreamRouter.Remover}).
     */
    interface RouterRemovable {
        /**
         * A RouterRemovable item may still return false and refuse the swipe.
         */
        boolean isRemovable();
    }

    /**
     * Given by a list host to items that can remove themselves from that list.
     */
    interface Remover {
        /**
         * Receives the data object itself, not its id, which may repeat across items.
         */
        void remove(StreamData data);
    }
}
