/*
 * Static helpers that pair an instanceof check with the capability call, so callers can query any
 * StreamData without casts; each capability interface is asked only when the item implements it.
 */
package com.ixrotor.android.mln.streams.util;

import com.google.common.base.MoreObjects;
import com.ixrotor.android.mln.streams.adapter.StreamData;

/**
 * Reads the optional capabilities of {@link StreamData}; an item without a capability answers as
 * narrow, fixed, not removable and unguarded.
 */
public final class StreamDataUtils {
    private StreamDataUtils() {
    }

    public static boolean isWide(StreamData data) {
        // Both conditions are needed: implementing Spannable alone does not make an item wide, its
        // isWide must also say so.
        return data instanceof StreamData.Spannable && ((StreamData.Spannable) data).isWide();
    }

    public static boolean isMovable(StreamData data) {
        return data instanceof StreamData.Movable && ((StreamData.Movable) data).isMovable();
    }

    public static boolean isRouterRemovable(StreamData data) {
        return data instanceof StreamData.RouterRemovable && ((StreamData.RouterRemovable) data).isRemovable();
    }

    /**
     * @return the side the item guards, or null if it guards none
     */
    public static StreamData.Guardable.Direction getGuardingDirection(StreamData data) {
        return data instanceof StreamData.Guardable ? ((StreamData.Guardable) data).getGuardingDirection() : null;
    }

    /**
     * A toString helper already holding the item's id.
     */
    public static MoreObjects.ToStringHelper toStringHelper(StreamData data) {
        // Guava's helper names the item's class; callers can add further fields before calling
        // toString.
        return MoreObjects.toStringHelper(data).add("id", data.getId());
    }
}
