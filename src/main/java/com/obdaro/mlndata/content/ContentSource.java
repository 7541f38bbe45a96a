/*
 * Supplies the three streams the warden loads, each as an Observable: the settings and the
 * categories, each read from a URL, and the articles of one FeedPathProvider.
 */
package com.obdaro.mlndata.content;

import rx.Observable;

/**
 * Where the warden gets its data: the settings, the category tree and the articles of a feed.
 */
public interface ContentSource {
    Observable<AppSetting> getSettings(String settingsUrl);

    /** The categories in order; none at all makes the warden fail. */
    Observable<Category> getCategories(String categoriesUrl);

    /** The articles of every path of {@code provider}, merged, in any order. */
    Observable<Article> getContent(FeedPathProvider provider);
}
