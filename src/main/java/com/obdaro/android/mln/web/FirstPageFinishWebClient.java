/*
 * Reports to a callback only the first onPageFinished this client receives; a flag set on that
 * first call silences every later onPageFinished.
 */
package com.obdaro.android.mln.web;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebViewClient that tells its callback when the first page it shows has finished loading; later
 * pages are not reported.
 */
public class FirstPageFinishWebClient extends WebViewClient {

    public interface FirstPageCallback {
        void onPageLoaded(WebView webView, String url);
    }

    private final FirstPageCallback callback;
    /**
     * Set before the callback runs, so a page load started from inside the callback is not
     * reported again.
     */
    private boolean firstPageFinished = false;

    public FirstPageFinishWebClient(FirstPageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (!firstPageFinished) {
            firstPageFinished = true;
            // A null callback still uses up the first-page flag, so nothing is ever reported from
            // this client.
            if (callback != null) {
                callback.onPageLoaded(view, url);
            }
        }
    }
}
