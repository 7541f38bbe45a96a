/*
 * Replaces WebView.loadDataWithBaseURL under Robolectric so the page's client gets the callbacks
 * of a successful load before the data is recorded; other load methods keep ShadowWebView's
 * behaviour.
 */
package com.obdaro.android.mln

import android.webkit.WebView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/**
 * The device's part: a WebView that finishes loading the page it is handed, telling its client as a
 * device's WebView does. Robolectric's WebView loads nothing and tells its client nothing; a test of a
 * job that waits for a page to finish (the house-ad banner) runs with this shadow.
 */
@Implements(WebView::class)
class ShadowLoadingWebView : ShadowWebView() {
    @Implementation
    override fun loadDataWithBaseURL(baseUrl: String?, data: String?, mimeType: String?, encoding: String?, historyUrl: String?) {
        // The callbacks run inside the call, before it returns.
        performSuccessfulPageLoadClientCallbacks()
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
    }
}
