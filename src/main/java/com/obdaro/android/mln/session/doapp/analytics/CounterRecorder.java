/*
 * Counts session activity by event type. onEvent checks the event's class and increments one
 * AtomicInteger, and the getters read the counters for callers using MLNMetricCounter or
 * AdMetricCounter. Events of any other type are ignored. The counts start at zero with each
 * instance and nothing in this class resets them.
 */
package com.obdaro.android.mln.session.doapp.analytics;

import com.obdaro.android.mln.session.AdMetricCounter;
import com.obdaro.android.mln.session.MLNMetricCounter;
import com.obdaro.android.mln.session.events.BaseEventRecorder;
import com.obdaro.android.mln.session.events.Event;
import com.obdaro.android.mln.session.events.generic.CategoryOpenEvent;
import com.obdaro.android.mln.session.events.view.ArticleViewEvent;
import com.obdaro.android.mln.session.events.view.SubcategoryViewEvent;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts what the user read in the session (articles, categories, subcategories) from the events
 * it sees. No event reports banner rotations yet, so that count stays 0.
 */
public class CounterRecorder extends BaseEventRecorder implements MLNMetricCounter, AdMetricCounter {

    /**
     * Atomic counters keep increments from different threads from being lost and let reads skip
     * locking.
     */
    private final AtomicInteger articlesViewed = new AtomicInteger();
    private final AtomicInteger categoriesVisited = new AtomicInteger();
    private final AtomicInteger subcategoriesVisited = new AtomicInteger();
    private final AtomicInteger bannerAdRotations = new AtomicInteger();

    @Override
    public void onEvent(Event event) {
        // The else-if chain counts each event once, under the first type it matches. An event that
        // was both an article view and a category open would count only as an article.
        if (event instanceof ArticleViewEvent) {
            articlesViewed.incrementAndGet();
        } else if (event instanceof CategoryOpenEvent) {
            categoriesVisited.incrementAndGet();
        } else if (event instanceof SubcategoryViewEvent) {
            subcategoriesVisited.incrementAndGet();
        }
    }

    @Override
    public int getArticlesViewed() {
        return articlesViewed.get();
    }

    @Override
    public int getCategoriesVisited() {
        return categoriesVisited.get();
    }

    @Override
    public int getSubcategoriesVisited() {
        return subcategoriesVisited.get();
    }

    @Override
    public int getBannerAdRotations() {
        return bannerAdRotations.get();
    }
}
