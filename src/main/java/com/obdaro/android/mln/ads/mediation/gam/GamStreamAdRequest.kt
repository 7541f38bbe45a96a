/*
 * Requests one stream ad for an ad unit and wraps a native result as a prefetchable stream
 * response. requestAd picks native or display from the configured parameter. Both paths go through
 * the shared request builder and a subscribe helper, and display results reuse the mixed-mode
 * Display response. A native response extracts its image URL once, when it is built, so the image
 * can be fetched before the ad is shown.
 */
package com.obdaro.android.mln.ads.mediation.gam

import android.content.Context

import com.obdaro.ads.config.AdNetworkParameter
import com.obdaro.android.mln.ads.mediation.AdRequest
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.ads.networks.gam.requests.GamAdViewOnSubscribe
import com.obdaro.android.mln.ads.networks.gam.requests.GamUnifiedNativeAdOnSubscribe
import com.obdaro.android.mln.ads.networks.gam.stream.GamAdStreamData
import com.obdaro.android.tools.picasso.CompletablePicassoFetch
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.nativead.NativeAd
import com.ixrotor.android.mln.kotlin.extensions.CheckedWeakRef
import com.ixrotor.android.mln.streams.adapter.StreamData

import rx.Completable
import rx.Observable

import timber.log.Timber

class GamStreamAdRequest(
    override val timeOut: Int?,
    private val adUnitId: String,
    private val builder: GamAdNetwork.RequestBuilder,
    private val param: AdNetworkParameter.Dfp?
) : AdRequest.Stream() {

    override val name: String = adUnitId

    override fun requestAd(context: Context, targeting: AdTargeting): Observable<AdResponse.Stream> {
        val contextRef by CheckedWeakRef(context)
        // Unlike the mixed-mode request, a missing parameter here falls back to native ads, not to
        // a rectangle banner.
        return when (this.param) {
            is AdNetworkParameter.Dfp.Native -> nativeRequest(contextRef, targeting)
            is AdNetworkParameter.Dfp.Display -> displayRequest(
                contextRef,
                targeting,
                param.adSizes
            )
            //always request native stream ads by default
            null -> nativeRequest(contextRef, targeting)
        }
    }

    private fun nativeRequest(context: Context, targeting: AdTargeting): Observable<AdResponse.Stream> {
        //Hold the context weakly while the request is in flight
        val contextRef by CheckedWeakRef(context)

        // Ads lacking a first image URI are logged and filtered out before Response is built,
        // which keeps its constructor's image check from throwing on this path.
        return builder.createRequest(context, targeting).flatMapObservable { request ->
            GamUnifiedNativeAdOnSubscribe.create(contextRef, adUnitId, request)
        }
            .doOnNext { ad ->
                if (ad.images.firstOrNull()?.uri == null) {
                    Timber.w("DFP Stream ad response has no images associated with it %s", ad)
                }
            }.filter { ad -> ad.images.firstOrNull()?.uri != null }
            .map { ad ->
                Response(ad)
            }
    }

    private fun displayRequest(
        context: Context,
        targeting: AdTargeting,
        adSizes: List<AdNetworkParameter.Dfp.AdSize>
    ): Observable<AdResponse.Stream> {
        //Hold the context weakly while the request is in flight
        val contextRef by CheckedWeakRef(context)

        // This is the same one-to-one mapping as the mixed request, so [BANNER] becomes
        // [AdSize.BANNER].
        val sizes = adSizes.map { size ->
            when (size) {
                AdNetworkParameter.Dfp.AdSize.BANNER -> AdSize.BANNER
                AdNetworkParameter.Dfp.AdSize.RECTANGLE -> AdSize.MEDIUM_RECTANGLE
            }
        }

        // Display results are wrapped in the mixed-mode Display response, so their lifecycle calls
        // go straight to the ad view.
        return builder.createRequestWithA9(context, targeting, sizes).toObservable().flatMap { request ->
            GamAdViewOnSubscribe.create(contextRef, adUnitId, sizes, request)
        }.map { adView ->
            GamMixedAdRequest.Response.Display(adView)
        }
    }

    class Response(private val nativeAd: NativeAd) : AdResponse.Stream, AdResponse.Prefetchable {

        /**
         * This is computed at construction: a native ad with no first image, or with a null URI,
         * makes construction fail with IllegalStateException.
         */
        private val imageUrl = nativeAd.images.firstOrNull()?.uri?.toString()
            ?: throw IllegalStateException("Stream Ad must have valid image asset")

        override fun getStreamData(wideLayout : Boolean): StreamData = GamAdStreamData.fromUnifiedNativeAd(nativeAd, wideLayout)

        override fun onPrefetchAdContent(): Completable {
            // Returns the Completable from fetching the image at imageUrl, which lets callers
            // prefetch the ad image before it is shown.
            return CompletablePicassoFetch.fetch(imageUrl)
        }
    }
}
