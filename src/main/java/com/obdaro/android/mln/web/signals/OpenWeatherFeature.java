/*
 * Opens the weather screen on one feature for a channel chosen when the signal is handled: the
 * user's activated channel if there is one, else the default weather channel. getIntent reads the
 * app's weather state on every call, so the channel reflects the state at handling time, not at
 * creation. fromUri chooses the feature from the type of the subcategory that a URI names.
 */
package com.obdaro.android.mln.web.signals;

import android.content.Context;
import android.content.Intent;

import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.weather.WeatherFragmentActivity;
import com.obdaro.android.mln.weather.data.ObservableWeatherState;
import com.obdaro.mlndata.channels.weather.WeatherContentChannel;
import com.obdaro.mlndata.content.Article;
import com.obdaro.mlndata.content.Subcategory;
import com.obdaro.mlndata.content.SubcategoryType;
import com.obdaro.mlndata.content.uri.MlnUri;
import com.obdaro.mlndata.content.uri.MlnUris;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

/**
 * Opens a weather feature (radar or forecast) for the user's active weather channel.
 */
public class OpenWeatherFeature extends OpenSignal {
    private final WeatherFragmentActivity.Feature feature;

    public OpenWeatherFeature(WeatherFragmentActivity.Feature feature) {
        this.feature = feature;
    }

    /**
     * The feature of the first subcategory the URI points at: RADAR for a radar subcategory,
     * FORECAST for a weather one. Null when the URI is null or points at neither.
     */
    public static OpenSignal fromUri(MlnUri uri) {
        if (uri == null) {
            return null;
        }
        // Subcategories are looked up through the app's content retriever. Only the first RADAR or
        // WEATHER one decides, and other types are passed over; e.g. a news subcategory followed
        // by a radar one gives RADAR.
        for (Subcategory subcategory : MlnUris.getSubcategory(MobileLocalNews.getContentRetriever(), uri)) {
            if (SubcategoryType.RADAR.equals(subcategory.getSubcategoryType())) {
                return new OpenWeatherFeature(WeatherFragmentActivity.Feature.RADAR);
            } else if (SubcategoryType.WEATHER.equals(subcategory.getSubcategoryType())) {
                return new OpenWeatherFeature(WeatherFragmentActivity.Feature.FORECAST);
            }
        }
        return null;
    }

    public WeatherFragmentActivity.Feature getFeature() {
        return feature;
    }

    @Override
    public void handleIntent(Context context, Intent intent) {
        context.startActivity(intent);
    }

    /** Absent when there is neither a user-activated nor a default weather channel. */
    @Override
    public Optional<Intent> getIntent(Context context, Subcategory currentSubcategory, Article currentArticle,
                                      ImmutableList<Article> supplimentalArticles) {
        final ObservableWeatherState state = MobileLocalNews.getWeatherModule().getState();
        String channelId = null;
        final Optional<String> activated = state.getUserActivatedChannelId();
        // A null Optional is treated like an absent one, so either case falls through to the
        // default channel.
        if (activated != null && activated.isPresent()) {
            channelId = activated.get();
        } else {
            final WeatherContentChannel defaultChannel = state.getDefaultChannel();
            if (defaultChannel != null) {
                channelId = defaultChannel.getId();
            }
        }
        // With no channel there is nothing to show, so the signal gives no intent.
        if (channelId == null) {
            return Optional.absent();
        }
        return Optional.of(WeatherFragmentActivity.Companion.newIntent(context, feature, channelId));
    }
}
