/*
 * Declares the capability interfaces that ad requests deliver. View-backed ads share WebAd's
 * pause, resume and destroy hooks, and Mixed is both a WebAd and a Stream source. AppOpen ads must
 * also be prefetchable through a Completable.
 */
package com.obdaro.android.mln.ads.mediation

import android.content.Context
import android.net.Uri
import android.view.View
import com.ixrotor.android.mln.streams.adapter.StreamData
import rx.Completable

object AdResponse {
    interface Related : WebAd

    interface WebAd {
        val adView: View
        fun onPause()
        fun onResume()
        fun onDestroy()
    }

    interface Banner : WebAd {
        val bannerRotationDelay: Int
        val debugId: String
    }

    interface Stream {
        fun getStreamData(wideLayout: Boolean): StreamData
    }

    interface Mixed : WebAd, Stream {
        val requiresDisclaimer: Boolean
        val isResizeable: Boolean
        fun setTint(tint: Int)
    }

    interface Prefetchable {
        fun onPrefetchAdContent(): Completable
    }

    interface Video {
        /**
         * This is nullable, so a video ad may carry no VAST tag.
         */
        val vastTagUri: Uri?
    }

    interface AppOpen : Prefetchable {
        val callToAction: String?
        val imageUrl: String
        fun recordImpression(context: Context)
        fun handleClick(context: Context, clickedComponent: String)
    }
}
