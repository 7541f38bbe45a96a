/*
 * Wraps an immutable list of renditions of one media item. The type and the primary entry both
 * come from the first element, and get(index) reaches the others. The entries are serialized along
 * with the item.
 */
package com.obdaro.mlndata.content.impl;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.io.Serializable;
import java.util.List;

/**
 * One picture, video or audio of an article, held as one or more entries (renditions); the first
 * entry is the primary one and gives the item its type.
 */
public class MediaItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The kinds of media; callers switch over exactly these. */
    public enum MediaType {
        IMAGE,
        VIDEO,
        AUDIO
    }

    private final ImmutableList<MediaEntry> entries;

    /** @param entries at least one entry */
    public MediaItem(List<MediaEntry> entries) {
        // Copied, so later changes to the caller's list don't reach the item; an empty list is
        // accepted here, but getEntry and getType then throw IndexOutOfBoundsException.
        this.entries = ImmutableList.copyOf(entries);
    }

    /** The primary (first) entry. */
    public MediaEntry getEntry() {
        return entries.get(0);
    }

    public MediaEntry get(int index) {
        return entries.get(index);
    }

    public int size() {
        return entries.size();
    }

    public MediaType getType() {
        return getEntry().getMediaClass();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("entries", entries).toString();
    }
}
