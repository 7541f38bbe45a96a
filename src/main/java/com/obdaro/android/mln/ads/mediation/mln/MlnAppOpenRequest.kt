/*
 * Requests an app-open ad from the service and wraps each ad in a Response. The Response is
 * emitted only after its image has been fetched through Picasso. That Response forwards
 * impressions and clicks to the underlying ad and exposes the ad's image and call to action.
 */
package com.obdaro.android.mln.ads.mediation.mln

import android.content.Context
import com.obdaro.android.mln.ads.mediation.AdRequest
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.ads.networks.mln.MlnAd
import com.obdaro.android.mln.ads.networks.mln.MlnAdService
import com.obdaro.android.tools.picasso.CompletablePicassoFetch
import rx.Completable
import rx.Observable

class MlnAppOpenRequest(override val timeOut: Int?, private val adService: MlnAdService) : AdRequest.AppOpen() {

    override val name: String
        get() = ""

    override fun requestAd(context: Context, targeting: AdTargeting): Observable<AdResponse.AppOpen> {
        return adService.requestOpen(targeting)
            .map { Response(it) }
            .flatMap { response -> CompletablePicassoFetch.fetch(response.imageUrl).andThen(Observable.just(response)) }
    }

    class Response(private val openAd: MlnAd.Open) : AdResponse.AppOpen {
        override fun recordImpression(context: Context) {
            openAd.onImpression()
        }

        /**
         * clickedComponent is ignored, so a click on any component goes to the ad's click handler.
         */
        override fun handleClick(context: Context, clickedComponent: String) {
            openAd.onClick(context)
        }

        override val callToAction: String?
            get() = openAd.callToAction

        override val imageUrl: String
            get() = openAd.imageUrl

        /**
         * Starts a new fetch of the same image URL each time it is called.
         */
        override fun onPrefetchAdContent(): Completable = CompletablePicassoFetch.fetch(imageUrl)
    }
}
