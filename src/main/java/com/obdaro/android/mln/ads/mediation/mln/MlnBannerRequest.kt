/*
 * Requests a banner ad, then moves to the main thread so a MlnBannerView can be built for it. The
 * banner is emitted only after the ad has been loaded into that view. The Response wraps the
 * view's lifecycle: resume and pause are passed through, and destroy tears down the view and marks
 * it so that later access to adView throws.
 */
package com.obdaro.android.mln.ads.mediation.mln

import android.content.Context
import android.view.View
import com.obdaro.android.mln.ads.mediation.AdRequest
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.ads.networks.mln.MlnAd
import com.obdaro.android.mln.ads.networks.mln.MlnAdService
import com.obdaro.android.mln.ads.networks.mln.MlnBannerView
import com.ixrotor.android.mln.kotlin.extensions.CheckedWeakRef
import rx.Observable
import rx.Single
import rx.android.schedulers.AndroidSchedulers

class MlnBannerRequest(override val timeOut: Int?, private val service: MlnAdService, private val rotationDelay: Int) : AdRequest.Banner() {

    override val name: String
        get() = ""

    override fun requestAd(context: Context, targeting: AdTargeting): Observable<AdResponse.Banner> {
        // Hold the context weakly while the banner request is in flight
        val contextRef by CheckedWeakRef(context)
        return service.requestBanner(targeting)
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { banner -> Response.create(contextRef, banner, rotationDelay).toObservable() }
    }

    class Response(private val bannerView: MlnBannerView, override val debugId: String, override val bannerRotationDelay: Int) : AdResponse.Banner {

        /**
         * Only onDestroy sets this flag, and nothing clears it.
         */
        private var isDestroyed = false

        /**
         * Reading adView after onDestroy throws IllegalStateException instead of returning a
         * destroyed view.
         */
        override val adView: View get() = if (isDestroyed) error("Unable to get adview after its been destroyed") else bannerView

        override fun onResume() {
            bannerView.onResume()
        }

        override fun onPause() {
            bannerView.onPause()
        }

        override fun onDestroy() {
            isDestroyed = true
            bannerView.destroy()
        }

        companion object {
            /**
             * The Single emits the response only after setAd completes. If setAd errors, the
             * Single errors and the created view is not returned.
             */
            fun create(context: Context, bannerAd: MlnAd.Banner, rotationDelay: Int): Single<Response> {
                val response = Response(MlnBannerView(context), bannerAd.debugId, rotationDelay)
                return response.bannerView.setAd(bannerAd).andThen(Single.just(response))
            }
        }
    }
}
