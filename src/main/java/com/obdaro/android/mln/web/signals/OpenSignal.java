/*
 * Turns an incoming PreSignal into one concrete OpenSignal subtype, chosen by its "type"
 * parameter, such as a browser, weather, audio, media or weather-selector signal. create returns
 * an absent Optional for non-MLN signals, empty parameters, a missing or unknown type, or a
 * missing or unparsable index, so callers test presence rather than catch errors. Each subtype
 * then supplies handleIntent and getIntent.
 */
package com.obdaro.android.mln.web.signals;

import android.content.Context;
import android.content.Intent;

import com.obdaro.mlndata.content.Article;
import com.obdaro.mlndata.content.Subcategory;
import com.obdaro.mlndata.content.impl.MediaItem;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.util.Locale;
import java.util.Map;

public abstract class OpenSignal {

    /**
     * Values the "type" parameter may hold; image and video also double as MediaItem.MediaType
     * names once upper-cased.
     */
    private static final String TYPE_URL = "url";
    private static final String TYPE_RADAR = "radar";
    private static final String TYPE_FORECAST = "forecast";
    private static final String TYPE_AUDIO = "audio";
    private static final String TYPE_IMAGE = "image";
    private static final String TYPE_VIDEO = "video";
    private static final String TYPE_WEATHER_SELECTOR = "weatherLocationSelector";
    /**
     * Keys looked up in the signal's parameter map.
     */
    private static final String TYPE_KEY = "type";
    private static final String INDEX_KEY = "index";
    private static final String URL_KEY = "url";

    public static Optional<OpenSignal> create(PreSignal signal){
        OpenSignal signalOutput = null;
        // Non-MLN signals never produce a signal, whatever their parameters.
        if(signal.isMLNSignal()) {
            Map<String, String> parameters = signal.getParameters();
            if (!parameters.isEmpty() && parameters.get(TYPE_KEY) != null) {
                // A missing "type" parameter is skipped above, since switch on a null String
                // throws.
                switch (parameters.get(TYPE_KEY)) {
                    case TYPE_URL:
                        // The url parameter is passed on as found, including null when it is
                        // missing.
                        final String url = parameters.get(URL_KEY);
                        signalOutput = new OpenBrowser(url);
                        break;
                    case TYPE_RADAR:
                    case TYPE_FORECAST:
                        // Radar and forecast are built from the whole signal URI rather than the
                        // parameters, with null when the signal has none.
                        signalOutput = OpenWeatherFeature.fromUri(signal.getUri().orNull());
                        break;
                    case TYPE_AUDIO:
                        // A missing or non-numeric index is guarded here, like the media case.
                        try {
                            final int audioIndex = Integer.parseInt(parameters.get(INDEX_KEY));
                            signalOutput = new OpenAudio(audioIndex);
                        } catch (NumberFormatException ignored) {
                            //null or invalid audio index
                        }
                        break;
                    case TYPE_IMAGE:
                    case TYPE_VIDEO:
                        try {
                            // Locale.US keeps the upper-casing fixed, so "image" becomes "IMAGE"
                            // even on devices whose locale maps i differently.
                            final MediaItem.MediaType type = MediaItem.MediaType.valueOf(parameters.get(TYPE_KEY).toUpperCase(Locale.US));
                            final int index = Integer.parseInt(parameters.get(INDEX_KEY));
                            signalOutput = new OpenMedia(type, index);
                        } catch (Throwable ignored) {
                            //null media type or invalid media type
                        }
                        break;
                    case TYPE_WEATHER_SELECTOR:
                        signalOutput = new OpenWeatherSelectorSignal();
                        break;
                }
            }
        }

        // Any case that did not assign a signal, including types not listed in the switch, ends
        // here as an absent Optional.
        return Optional.fromNullable(signalOutput);
    }

    public abstract void handleIntent(Context context, Intent intent);

    public abstract Optional<Intent> getIntent(Context context, Subcategory currentSubcategory, Article currentArticle ,
                                               ImmutableList<Article> supplimentalArticles);
}
