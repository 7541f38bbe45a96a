/*
 * Requests a Facebook native ad for article screens and turns it into a self-contained inline
 * view. requestAd maps each emitted NativeAd to a Response holding a freshly inflated
 * stream_ad_view_facebook layout. The ad is bound to that view only when onResume runs, while
 * onPause and onDestroy do nothing. getStreamData offers the same ad as feed data instead.
 */
package com.obdaro.android.mln.ads.mediation.facebook

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.mediation.AdRequest
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.ads.networks.facebook.FacebookNativeOnSubscribe
import com.obdaro.android.mln.ads.networks.facebook.FacebookStreamAdViewHolder
import com.obdaro.android.mln.ads.networks.facebook.FacebookStreamData
import com.facebook.ads.NativeAd
import com.ixrotor.android.mln.kotlin.extensions.CheckedWeakRef
import com.ixrotor.android.mln.streams.adapter.StreamData

import rx.Observable

class FacebookMixedAdRequest(
    private val placementId: String,
    override val timeOut: Int?
) : AdRequest.MixedMode() {
    override val name = placementId

    override fun requestAd(context: Context, targeting: AdTargeting): Observable<AdResponse.Mixed> {
        // The context is held through CheckedWeakRef, and the inflater reads it inside map, which
        // runs only after the ad has arrived.
        val contextRef by CheckedWeakRef(context)
        return FacebookNativeOnSubscribe.requestNativeAd(context, placementId)
            .map { nativeAd ->
                val view = LayoutInflater.from(contextRef)
                    .inflate(R.layout.stream_ad_view_facebook, null, false)
                // The layout was inflated with no parent and not attached, so whoever receives
                // adView must add it to a container.
                val holder = FacebookStreamAdViewHolder(view, false)
                Response(holder, nativeAd)
            }
    }

    class Response(private val holder: FacebookStreamAdViewHolder, val ad: NativeAd) : AdResponse.Mixed {
        override val isResizeable = true
        /**
         * The setter is private and nothing in this class sets it, so it stays false.
         */
        override var requiresDisclaimer: Boolean = false
            private set
        override val adView: View
            get() = holder.itemView

        override fun setTint(tint: Int) {
            holder.setTint(tint)
        }

        override fun onResume() {
            // The ad is bound on every resume, so the view shows no ad content until the first
            // onResume call.
            holder.setNativeAd(ad)
        }

        override fun onPause() {}

        override fun onDestroy() {}

        /**
         * Builds new stream data from the ad alone, independent of the inflated holder.
         */
        override fun getStreamData(wideLayout: Boolean): StreamData {
            return FacebookStreamData(ad, wideLayout)
        }
    }
}
