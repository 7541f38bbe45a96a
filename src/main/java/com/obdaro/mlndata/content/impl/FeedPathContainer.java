/*
 * Holds an immutable, de-duplicated copy of a list of feed paths together with optional push info.
 * The constructor computes, once, a SHA-256 hex key over the sorted paths. Two containers with the
 * same paths, in any order or with repeats, get the same key, so the key can stand for the set.
 */
package com.obdaro.mlndata.content.impl;

import com.obdaro.mlndata.content.FeedPathProvider;
import com.obdaro.mlndata.content.data.PushInfo;
import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Ordering;
import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;

/**
 * A plain set of feed paths, with the push info the articles fetched through it inherit. The key
 * for the set is a hash of the sorted paths, so the order the paths come in does not change it.
 */
public class FeedPathContainer implements FeedPathProvider {
    /**
     * Passed through as given and not part of the key, so two containers that differ only in push
     * info share a key.
     */
    private final PushInfo pushInfo;
    private final ImmutableSet<String> paths;
    private final String hashCodeForSet;

    public FeedPathContainer(PushInfo pushInfo, List<String> paths) {
        this.pushInfo = pushInfo;
        // Duplicates collapse here, and a null path makes ImmutableSet.copyOf throw
        // NullPointerException; later changes to the caller's list do not reach this set.
        this.paths = ImmutableSet.copyOf(paths);
        // Sorting before joining makes the key independent of input order: [b, a, a] becomes the
        // set {b, a} and sorts to a and b joined by a newline, the same text that [a, b] gives.
        String joined = Joiner.on('\n').join(Ordering.natural().sortedCopy(this.paths));
        // SHA-256 over the UTF-8 bytes, printed as lowercase hex, so the key is always 64
        // characters.
        this.hashCodeForSet = Hashing.sha256().hashString(joined, StandardCharsets.UTF_8).toString();
    }

    @Override
    public Set<String> getPaths() {
        return paths;
    }

    @Override
    public String getHashCodeForSet() {
        return hashCodeForSet;
    }

    /** May be null. */
    public PushInfo getPushInfo() {
        return pushInfo;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("paths", paths).add("pushInfo", pushInfo).toString();
    }
}
