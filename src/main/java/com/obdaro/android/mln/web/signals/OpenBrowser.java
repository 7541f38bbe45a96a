/*
 * Opens the signal's url with a VIEW intent, so another app outside this one handles it; getIntent
 * builds the intent and handleIntent launches it.
 */
package com.obdaro.android.mln.web.signals;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obdaro.mlndata.content.Article;
import com.obdaro.mlndata.content.Subcategory;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import timber.log.Timber;

/**
 * Opens a web address outside the app, in the user's browser.
 */
public class OpenBrowser extends OpenSignal {
    private final String url;

    public OpenBrowser(String url) {
        this.url = url;
    }

    @Override
    public void handleIntent(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app can handle the url, the failure is only logged and the signal is
            // dropped.
            Timber.w(e, "No browser to open %s", url);
        }
    }

    /** Absent when the signal carried no url. */
    @Override
    public Optional<Intent> getIntent(Context context, Subcategory currentSubcategory, Article currentArticle,
                                      ImmutableList<Article> supplimentalArticles) {
        if (Strings.isNullOrEmpty(url)) {
            return Optional.absent();
        }
        // Uri.parse does not validate its input, so any non-empty string gives an intent.
        return Optional.of(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
