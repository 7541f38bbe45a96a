/*
 * Base for subcategory pages that show their articles. The category and subcategory are looked up
 * again on each call from the ids the page holds, so a page whose subcategory has vanished just
 * logs and loads nothing. Each load replaces the one before. Its articles are collected into one
 * list, stored, then reported on the main thread through onContentUpdated and
 * onContentUpdateComplete, or through onContentUpdateError. The subscription is cut in onDestroy
 * so no callback reaches a destroyed fragment.
 */
package com.obdaro.android.mln.categoryviewer;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.mlndata.content.Article;
import com.obdaro.mlndata.content.Category;
import com.obdaro.mlndata.content.ContentRetriever;
import com.obdaro.mlndata.content.Subcategory;
import com.obdaro.mlndata.content.warden.ContentWarden;
import com.google.common.collect.ImmutableList;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import timber.log.Timber;

/**
 * A subcategory page that shows the subcategory's articles. It resolves its category and
 * subcategory from the saved ids, loads the articles when created and again on
 * {@link #requestSubcategoryUpdate()} (straight from the source), and reports each load to the
 * subclass on the main thread.
 */
public abstract class SubcategoryContentBaseFragment extends SubcategoryBaseFragment {

    /**
     * Starts empty, so getContentArticles is never null. Each successful load replaces it with an
     * immutable copy.
     */
    private List<Article> mContentArticles = ImmutableList.of();
    /**
     * The running load, if any. It is replaced on every new load and cut in onDestroy.
     */
    private Subscription mContentSubscription;

    /** Called on the main thread with the new articles in {@link #getContentArticles()}. */
    public abstract void onContentUpdated();

    /** Called on the main thread when the articles could not be loaded. */
    public abstract void onContentUpdateError();

    /** The tag this page's log lines carry. */
    protected abstract String getLoggingTag();

    /** Called after {@link #onContentUpdated()} once a load has finished; subclasses call super. */
    public void onContentUpdateComplete() {
    }

    /** The category of this page, or null when it is no longer among the app's categories. */
    public Category getCategory() {
        final String categoryId = getCategoryId();
        // Linear search by id over the retriever's current categories. A null id matches nothing
        // and gives null.
        for (Category category : MobileLocalNews.getContentRetriever().getCategories()) {
            if (category.getId().equals(categoryId)) {
                return category;
            }
        }
        return null;
    }

    /** The subcategory of this page, or null when its category no longer holds it. */
    public Subcategory getSubcategory() {
        // Without its category the subcategory cannot be found either.
        final Category category = getCategory();
        if (category != null) {
            final String subcategoryId = getSubcategoryId();
            for (Subcategory subcategory : category.getSubcategories()) {
                if (subcategory.getId().equals(subcategoryId)) {
                    return subcategory;
                }
            }
        }
        return null;
    }

    /** The articles of the last successful load; empty before the first one. */
    public List<Article> getContentArticles() {
        return mContentArticles;
    }

    /** Reloads the articles from the source, skipping the cache (pull to refresh). */
    public void requestSubcategoryUpdate() {
        // SOURCE_ONLY fetches from the source instead of answering from the cache.
        loadContent(ContentWarden.CachePolicy.SOURCE_ONLY);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first load uses the retriever's default cache policy.
        loadContent(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Prevents a load that finishes after destruction from calling the subclass.
        if (mContentSubscription != null) {
            mContentSubscription.unsubscribe();
            mContentSubscription = null;
        }
    }

    /** Loads with the retriever's default cache policy when {@code policy} is null. */
    private void loadContent(@Nullable ContentWarden.CachePolicy policy) {
        final Subcategory subcategory = getSubcategory();
        // Without a subcategory nothing is loaded and no callback fires, not even the error one.
        if (subcategory == null) {
            Timber.tag(getLoggingTag()).w("No subcategory %s in category %s to load content for", getSubcategoryId(), getCategoryId());
            return;
        }
        // Cutting the previous load keeps a slower, older result from overwriting a newer one.
        if (mContentSubscription != null) {
            mContentSubscription.unsubscribe();
        }
        final ContentRetriever retriever = MobileLocalNews.getContentRetriever();
        final Observable<Article> content = policy == null
                ? retriever.getContent(subcategory)
                : retriever.getContent(subcategory, policy);
        mContentSubscription = content
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(articles -> {
                    // Stored before the callbacks so they can read it through getContentArticles.
                    mContentArticles = ImmutableList.copyOf(articles);
                    onContentUpdated();
                    onContentUpdateComplete();
                }, e -> {
                    // A failed load keeps the previous articles; only the error callback runs.
                    Timber.tag(getLoggingTag()).w(e, "Content failed for subcategory %s", subcategory.getId());
                    onContentUpdateError();
                });
    }
}
