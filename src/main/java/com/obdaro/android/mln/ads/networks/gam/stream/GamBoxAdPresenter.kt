/*
 * Presenter that pairs a GamAdStreamData with a view implementing its View interface. attachView
 * copies the native ad's assets into the view and hands over the ad last, and detach does nothing.
 * The nested Factory builds presenters only for items whose wide flag matches its own.
 */
package com.obdaro.android.mln.ads.networks.gam.stream

import com.google.android.gms.ads.nativead.NativeAd
import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.StreamAdapter

/**
 * Presents a GAM native ad ([GamAdStreamData]) in a stream cell: pushes its text assets, the media
 * aspect ratio and the ad itself into the view.
 */
class GamBoxAdPresenter(private val data: GamAdStreamData) : ListPresenter<GamBoxAdPresenter.View> {
    interface View {
        fun setCallToAction(callToAction: CharSequence?)
        fun setHeadline(headline: CharSequence?)
        fun setBody(body: CharSequence?)
        fun setAdvertiser(advertiser: CharSequence?)
        fun setMediaAspectRatio(mediaAspectRatio: Float)
        fun setNativeAd(ad: NativeAd)
    }

    /**
     * Names View as the interface a holder must implement to be attached; GamBoxAdViewHolder is
     * one such holder.
     */
    override fun getViewType(): Class<View> {
        return View::class.java
    }

    override fun attachView(view: View) {
        val nativeAd = data.nativeAd
        // Null assets are passed through as null, and the view decides what to show for them.
        view.setHeadline(nativeAd.headline)
        view.setBody(nativeAd.body)
        view.setCallToAction(nativeAd.callToAction)
        view.setAdvertiser(nativeAd.advertiser)
        // An ad without media content keeps the layout's own ratio.
        nativeAd.mediaContent?.aspectRatio?.takeIf { it > 0f }?.let { view.setMediaAspectRatio(it) }
        // Assets are set before the ad so the ad view registers filled views.
        view.setNativeAd(nativeAd)
    }

    /**
     * The ad belongs to the stream data (destroyed with it), so nothing is released here.
     */
    override fun detach() {
    }

    class Factory(private val isWide: Boolean) :
        StreamAdapter.PresenterFactory<GamAdStreamData, View, GamBoxAdPresenter> {
        /**
         * Each factory takes only the items whose wide flag matches its own, so narrow and wide
         * entries for the same data type do not compete.
         */
        override fun canCreate(data: GamAdStreamData): Boolean {
            // A factory made with isWide = true creates presenters for wide items only; a narrow
            // item goes to the factory made with false.
            return data.isWide() == isWide
        }

        override fun createPresenter(data: GamAdStreamData): GamBoxAdPresenter {
            return GamBoxAdPresenter(data)
        }
    }
}
