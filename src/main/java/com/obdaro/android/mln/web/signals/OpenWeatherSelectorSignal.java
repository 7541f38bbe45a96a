/*
 * Always produces the intent for the channel selection screen, whatever the current article,
 * subcategory or supplemental articles are, and starts it as an activity; it holds no state.
 */
package com.obdaro.android.mln.web.signals;

import android.content.Context;
import android.content.Intent;

import com.obdaro.android.mln.weather.location.ChannelSelectionActivity;
import com.obdaro.mlndata.content.Article;
import com.obdaro.mlndata.content.Subcategory;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

/**
 * Opens the weather location (channel) selector.
 */
public class OpenWeatherSelectorSignal extends OpenSignal {

    @Override
    public void handleIntent(Context context, Intent intent) {
        context.startActivity(intent);
    }

    @Override
    public Optional<Intent> getIntent(Context context, Subcategory currentSubcategory, Article currentArticle,
                                      ImmutableList<Article> supplimentalArticles) {
        // Never absent, so this signal always opens the selector.
        return Optional.of(ChannelSelectionActivity.newIntent(context));
    }
}
