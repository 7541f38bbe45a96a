package com.obdaro.mlndata.content;

import java.util.Set;

/**
 * Something whose articles come from a set of feed paths, fetched and merged.
 */
public interface FeedPathProvider {
    /** The feed paths or URLs to fetch and merge, in order. */
    Set<String> getPaths();

    /** A stable, non-null key for the set of paths: providers with the same paths give the same key. */
    String getHashCodeForSet();
}
