/*
 * Turns one ad unit's configuration into a single mixed-mode ad response, which is either a
 * display banner view or a native ad rendered into an inflated layout. requestAd picks the path
 * from the configured parameter. Each path asks the shared request builder for a request, then
 * opens the network call through the matching subscribe helper. The Response subclasses wrap the
 * result, forward the host's resume, pause and destroy calls to it, and expose it as stream data.
 */
package com.obdaro.android.mln.ads.mediation.gam

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import com.obdaro.ads.config.AdNetworkParameter
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.mediation.AdRequest
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.ads.networks.gam.requests.GamAdViewOnSubscribe
import com.obdaro.android.mln.ads.networks.gam.requests.GamUnifiedNativeAdOnSubscribe
import com.obdaro.android.mln.ads.networks.gam.stream.GamAdStreamData
import com.obdaro.android.mln.ads.networks.gam.stream.GamAdStreamDisplayData
import com.obdaro.android.mln.ads.networks.gam.stream.GamStreamAdViewHolder
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.nativead.NativeAd
import com.ixrotor.android.mln.kotlin.extensions.CheckedWeakRef
import com.ixrotor.android.mln.streams.adapter.StreamData

import rx.Observable

import timber.log.Timber

/**
 * The ad unit id also serves as the request's name, and a null param selects the rectangle display
 * fallback instead of failing.
 */
class GamMixedAdRequest(
    override val timeOut: Int?,
    private val adUnitId : String,
    private val builder: GamAdNetwork.RequestBuilder,
    private val param : AdNetworkParameter.Dfp?
) : AdRequest.MixedMode(){

    override val name: String = adUnitId

    override fun requestAd(context : Context, targeting: AdTargeting): Observable<AdResponse.Mixed> {
        // The when covers every Dfp subtype plus null, so a new parameter subtype needs a branch
        // here; for example, a Display param with [BANNER] yields a banner-only request.
        return when(this.param) {
            is AdNetworkParameter.Dfp.Native -> nativeRequest(context, targeting)
            is AdNetworkParameter.Dfp.Display -> displayRequest(context, targeting, param.adSizes)
            //default to a medium rectangle display ad when no parameter is configured
            null -> displayRequest(context, targeting, listOf(AdNetworkParameter.Dfp.AdSize.RECTANGLE))
        }
    }

    private fun nativeRequest(context: Context, targeting: AdTargeting) : Observable<AdResponse.Mixed>{
        //Hold the context weakly while the request is in flight
        val contextRef by CheckedWeakRef(context)

        // The builder's request becomes a stream of native ads, and ads whose first image has no
        // URI are logged and then dropped, so the observable can complete without emitting
        // anything.
        return builder.createRequest(context, targeting).flatMapObservable { request ->
            GamUnifiedNativeAdOnSubscribe.create(contextRef, adUnitId, request)
        }.doOnNext { ad ->
                if(ad.images.firstOrNull()?.uri == null){
                    Timber.w("DFP Stream ad response has no images associated with it %s", ad)
                }
        }.filter { ad -> ad.images.firstOrNull()?.uri != null }.map { ad ->
            val adView = LayoutInflater.from(contextRef).inflate(R.layout.stream_ad_view_dfp, null, false)
            // Each remaining ad gets a freshly inflated layout with no parent attached, wrapped in
            // a view holder that the Native response fills on resume.
            Response.Native(GamStreamAdViewHolder(adView, false), ad)
        }
    }

    private fun displayRequest(context: Context, targeting: AdTargeting, adSizes: List<AdNetworkParameter.Dfp.AdSize>) : Observable<AdResponse.Mixed>{
        //Hold the context weakly while the request is in flight
        val contextRef by CheckedWeakRef(context)

        // Configured sizes map one-to-one onto SDK sizes in the same order, e.g. [RECTANGLE,
        // BANNER] becomes [MEDIUM_RECTANGLE, BANNER], and that one list goes to both the request
        // builder and the view creation.
        val sizes = adSizes.map { when(it){
            AdNetworkParameter.Dfp.AdSize.BANNER -> AdSize.BANNER
            AdNetworkParameter.Dfp.AdSize.RECTANGLE -> AdSize.MEDIUM_RECTANGLE
        } }
        return builder.createRequestWithA9(context, targeting, sizes).toObservable().flatMap { request ->
            GamAdViewOnSubscribe.create(contextRef, adUnitId, sizes, request)
        }.map{ adView ->
            Response.Display(adView)
        }
    }

    /**
     * The two subclasses tell the host how to lay them out: the display view needs a disclaimer
     * and keeps its size, while the native view needs none and may be resized.
     */
    sealed class Response : AdResponse.Mixed {

        class Display(override val adView: AdManagerAdView) : Response() {
            override val requiresDisclaimer = true

            override val isResizeable = false

            override fun setTint(tint: Int) {
                //Do nothing
            }

            override fun onResume() {
                adView.resume()
            }

            override fun onPause() {
                adView.pause()
            }

            override fun onDestroy() {
                adView.destroy()
            }

            override fun getStreamData(wideLayout : Boolean): StreamData {
                // The unit id is read back from the view rather than taken from the request.
                return GamAdStreamDisplayData(adView, adView.adUnitId, wideLayout)
            }
        }

        class Native(private val holder: GamStreamAdViewHolder, private val nativeAd: NativeAd) : Response() {
            private var isBound = false

            override val requiresDisclaimer = false
            override val isResizeable = true

            override val adView: View
                get() = holder.itemView

            override fun setTint(tint: Int) {
                holder.setTint(tint)
            }

            override fun onResume() {
                // Copies the ad's headline, body, call to action and advertiser into the holder,
                // then hands the ad itself to the holder.
                if (isBound) return

                holder.setHeadline(nativeAd.headline)
                holder.setBody(nativeAd.body)
                holder.setCallToAction(nativeAd.callToAction)
                holder.setAdvertiser(nativeAd.advertiser)
                holder.setNativeAd(nativeAd)
            }

            override fun onPause() {
                //Do nothing
            }

            override fun onDestroy() {
                // Only the native ad is destroyed here; the inflated view is left to whoever holds
                // it.
                nativeAd.destroy()
            }

            override fun getStreamData(wideLayout : Boolean): StreamData {
                return GamAdStreamData.fromUnifiedNativeAd(nativeAd, wideLayout)
            }
        }
    }
}
