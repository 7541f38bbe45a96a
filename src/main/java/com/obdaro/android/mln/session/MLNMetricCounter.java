/*
 * Gives read-only access to a session's reading counts; CounterRecorder supplies them by counting
 * events.
 */
package com.obdaro.android.mln.session;

/**
 * The reading counts of a session: articles seen, categories and subcategories visited.
 */
public interface MLNMetricCounter {

    int getArticlesViewed();

    int getCategoriesVisited();

    int getSubcategoriesVisited();
}
