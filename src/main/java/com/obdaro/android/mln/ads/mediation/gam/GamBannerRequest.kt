/*
 * Builds an ad request through the builder's A9 path for the standard banner size only, then loads
 * an AdManagerAdView for the ad unit with that same size list. Each loaded view is wrapped in a
 * Response that carries the ad unit id as its debug id and the configured rotation delay. Response
 * exposes the view and forwards the resume, pause and destroy lifecycle calls to it.
 */
package com.obdaro.android.mln.ads.mediation.gam

import android.content.Context
import android.view.View

import com.obdaro.android.mln.ads.mediation.AdRequest
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.ads.networks.gam.requests.GamAdViewOnSubscribe
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.ixrotor.android.mln.kotlin.extensions.CheckedWeakRef

import rx.Observable

/**
 * Requests a standard size GAM banner ad for the given ad unit.
 */
class GamBannerRequest(
        override val timeOut: Int?,
        private val adUnitId: String,
        private val builder: GamAdNetwork.RequestBuilder,
        private val rotationDelay: Int
) :
        AdRequest.Banner() {

    override fun requestAd(context: Context, targeting: AdTargeting): Observable<AdResponse.Banner> {
        val contextRef : Context by CheckedWeakRef(context)
        // One list is used for both the request and the view loader, so the requested sizes and
        // the view's sizes always match.
        val adSizes = listOf(AdSize.BANNER)

        return builder.createRequestWithA9(context, targeting, adSizes)
                .flatMapObservable { adRequest ->
                    GamAdViewOnSubscribe.create(
                            context = contextRef,
                            adUnitId = adUnitId,
                            adSizes = adSizes,
                            adRequest = adRequest
                    )
                }
                .map { adManagerAdView -> Response(adManagerAdView, adUnitId, rotationDelay) }
    }

    /**
     * The ad unit id doubles as this request's name.
     */
    override val name: String get() = adUnitId

    class Response(
            private val publisherView: AdManagerAdView,
            override val debugId: String,
            override val bannerRotationDelay: Int
    ) : AdResponse.Banner {

        /**
         * Returns the same AdManagerAdView instance, typed as a plain View.
         */
        override val adView: View
            get() = publisherView

        override fun onResume() {
            publisherView.resume()
        }

        override fun onPause() {
            publisherView.pause()
        }

        override fun onDestroy() {
            publisherView.destroy()
        }
    }
}
