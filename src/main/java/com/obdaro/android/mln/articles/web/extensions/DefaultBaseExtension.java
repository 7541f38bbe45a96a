/*
 * The last extension in the chain: it claims every url. Web urls stay in the WebView, and other
 * schemes go to whichever app handles them.
 */
package com.obdaro.android.mln.articles.web.extensions;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.google.common.base.Strings;

import java.util.Locale;

import timber.log.Timber;

/**
 * The fallback of an {@link ExtensibleWebClient}: http(s) urls load in the same WebView, and any
 * other scheme (mailto:, tel:, market: ...) is handed to the app that handles it.
 */
public class DefaultBaseExtension implements WebViewExtension {

    @Override
    public ProcessingStatus processUrlLoad(WebView view, String url) {
        // A null or empty url is swallowed as HANDLED, so nothing loads.
        if (Strings.isNullOrEmpty(url)) {
            return ProcessingStatus.HANDLED;
        }
        final String lower = url.toLowerCase(Locale.US);
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            view.loadUrl(url);
        } else {
            final Context context = view.getContext();
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Timber.w(e, "No app handles the url %s", url);
            }
        }
        return ProcessingStatus.HANDLED;
    }
}
