/*
 * Resolves an open-media signal, through ArticleIntentFactory, to the article screen for one media
 * item chosen by type and index; handleIntent starts that activity.
 */
package com.obdaro.android.mln.web.signals;

import android.content.Context;
import android.content.Intent;

import com.obdaro.android.mln.articles.ArticleIntentFactory;
import com.obdaro.mlndata.content.Article;
import com.obdaro.mlndata.content.Subcategory;
import com.obdaro.mlndata.content.impl.MediaItem;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

/**
 * Opens one image or video of the current article: the gallery, image viewer or video player.
 */
public class OpenMedia extends OpenSignal {
    private final MediaItem.MediaType type;
    /**
     * Position among the article's media of the given type; it is not range-checked here, and the
     * factory's Optional decides whether an intent exists.
     */
    private final int index;

    public OpenMedia(MediaItem.MediaType type, int index) {
        this.type = type;
        this.index = index;
    }

    @Override
    public void handleIntent(Context context, Intent intent) {
        context.startActivity(intent);
    }

    /** Absent without a current article and subcategory, or when the article has no such media. */
    @Override
    public Optional<Intent> getIntent(Context context, Subcategory currentSubcategory, Article currentArticle,
                                      ImmutableList<Article> supplimentalArticles) {
        if (currentSubcategory == null || currentArticle == null) {
            return Optional.absent();
        }
        // The category passed is the current subcategory's parent, so the factory receives both
        // levels of the location.
        return ArticleIntentFactory.getInteractionIntent(context, currentSubcategory.getParent(), currentSubcategory,
                currentArticle, type, index);
    }
}
