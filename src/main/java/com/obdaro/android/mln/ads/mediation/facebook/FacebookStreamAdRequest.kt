/*
 * Requests a Facebook native ad for feed contexts and wraps each emitted NativeAd in a Response.
 * Unlike the mixed request, no view is inflated here; the response only produces stream data for
 * the adapter.
 */
package com.obdaro.android.mln.ads.mediation.facebook

import android.content.Context

import com.obdaro.android.mln.ads.mediation.AdRequest
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.ads.networks.facebook.FacebookNativeOnSubscribe
import com.obdaro.android.mln.ads.networks.facebook.FacebookStreamData
import com.facebook.ads.NativeAd
import com.ixrotor.android.mln.streams.adapter.StreamData

import rx.Observable

class FacebookStreamAdRequest(
    private val placement: String,
    override val timeOut: Int?
) : AdRequest.Stream() {
    /**
     * The request's name is just the placement string.
     */
    override val name = placement

    override fun requestAd(context: Context, targeting: AdTargeting): Observable<AdResponse.Stream> {
        return FacebookNativeOnSubscribe.requestNativeAd(context, placement)
            .map { Response(it) }
    }

    class Response(val ad: NativeAd) : AdResponse.Stream {
        override fun getStreamData(wideLayout: Boolean): StreamData {
            // A new FacebookStreamData is created on each call, with wideLayout passed through
            // unchanged.
            return FacebookStreamData(ad, wideLayout)
        }
    }
}
