/*
 * The contract each agent in an ExtensibleWebClient's chain fulfils for urls the WebView is about
 * to load.
 */
package com.obdaro.android.mln.articles.web.extensions;

import android.webkit.WebView;

/**
 * One agent of an {@link ExtensibleWebClient}: it looks at each url the WebView is about to load
 * and either handles it or leaves it to the next agent.
 */
public interface WebViewExtension {

    enum ProcessingStatus {
        /** Not handled here; the next extension (or the default) gets the url. */
        CONTINUE,
        /** Fully handled; nothing else processes the url. */
        HANDLED
    }

    /**
     * Returns HANDLED to stop the chain or CONTINUE to pass the url on.
     */
    ProcessingStatus processUrlLoad(WebView view, String url);
}
