/*
 * Shows an MLN banner's HTML in a non-scrolling, non-focusable WebView with JavaScript on and
 * caching off. Setting an ad installs a BannerClient that routes every navigation the page
 * attempts to the ad's click handling. The client also reports when the page finishes loading,
 * either through a callback or, for the Completable variant, through loadBus. Attaching the view
 * to a window reports an impression for the current ad.
 */
package com.obdaro.android.mln.ads.networks.mln

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import rx.Completable
import rx.subjects.BehaviorSubject

class MlnBannerView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : WebView(context, attributeSet, defStyle) {

    private var bannerAd: MlnAd.Banner? = null
    private val loadBus: BehaviorSubject<MlnAd.Banner> = BehaviorSubject.create()

    init {
        isVerticalScrollBarEnabled = false
        isHorizontalFadingEdgeEnabled = false
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.javaScriptEnabled = true
        isFocusable = false
        isFocusableInTouchMode = false
    }

    fun setAd(bannerAd: MlnAd.Banner, onFinish: (MlnAd.Banner) -> Unit) {
        this.bannerAd = bannerAd
        webViewClient = BannerClient(bannerAd, onFinish)
        loadDataWithBaseURL(BASE_URL, bannerAd.htmlContent, MIME_TYPE, ENCODING, BLANK_PAGE)
    }

    fun setAd(bannerAd: MlnAd.Banner): Completable {
        this.bannerAd = bannerAd
        webViewClient = BannerClient(bannerAd) { loadBus.onNext(it) }
        loadDataWithBaseURL(BASE_URL, bannerAd.htmlContent, MIME_TYPE, ENCODING, BLANK_PAGE)
        // loadBus is shared across calls, so the filter keeps only this ad's finish event and
        // ignores finishes from earlier ads; because it is a BehaviorSubject, a stored finish for
        // an equal ad completes the Completable at once.
        return loadBus.asObservable()
            .filter { it == bannerAd }
            .first()
            .toCompletable()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Nothing is reported before an ad is set, and each later attach calls onImpression again.
        bannerAd?.onImpression()
    }

    private class BannerClient(
        private val bannerAd: MlnAd.Banner,
        onFinish: (MlnAd.Banner) -> Unit
    ) : WebViewClient() {

        // Held strongly so the finish callback lives as long as the client
        private val listener: ((MlnAd.Banner) -> Unit)? = onFinish

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            bannerAd.onClick(view.context, url)
            // Returning true stops the WebView from navigating by itself, so the banner page stays
            // in place after a click.
            return true
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            bannerAd.onClick(view.context, request.url.toString())
            return true
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // Notify the listener that this ad's page has finished loading.
            listener?.invoke(bannerAd)
        }
    }

    companion object {
        private const val BASE_URL = "http://www.banner-host.example"
        private const val MIME_TYPE: String = "text/html"
        private const val BLANK_PAGE: String = "about:blank"
        private const val ENCODING: String = "UTF-8"
    }
}
