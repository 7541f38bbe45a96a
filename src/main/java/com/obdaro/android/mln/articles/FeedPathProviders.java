/*
 * Makes feed path providers from content elements.
 */
package com.obdaro.android.mln.articles;

import com.obdaro.mlndata.content.FeedPathProvider;
import com.obdaro.mlndata.content.Subcategory;
import com.obdaro.mlndata.content.impl.FeedPathContainer;
import com.google.common.collect.ImmutableList;

/**
 * Feed path providers built from content elements, for content requests that are not a whole
 * subcategory screen.
 */
public final class FeedPathProviders {
    private FeedPathProviders() {
    }

    /**
     * A provider for the subcategory's feeds, detached from the subcategory itself: the same paths
     * (so the same cache key) and the same push info for the fetched articles.
     */
    public static FeedPathProvider augment(Subcategory subcategory) {
        // copyOf snapshots the paths. Later changes to the subcategory's list do not alter this
        // provider or its cache key.
        return new FeedPathContainer(subcategory.getPushInfo(), ImmutableList.copyOf(subcategory.getPaths()));
    }
}
