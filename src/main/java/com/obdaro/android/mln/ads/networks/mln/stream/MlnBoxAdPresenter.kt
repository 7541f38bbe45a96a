/*
 * Connects one box ad stream item to the view showing it. attachView stores the view and pushes
 * the image URL, and launchAd hands the ad back to that view to open. sendImpression reports
 * straight to the ad, so it needs no view. detach clears the stored view.
 */
package com.obdaro.android.mln.ads.networks.mln.stream

import com.obdaro.android.mln.ads.networks.mln.MlnAd
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.StreamAdapter

class MlnBoxAdPresenter(
    private val data: MlnStreamData.Box
): ListPresenter<MlnBoxAdPresenter.View> {
    /**
     * Stored through the WeakRef delegate and nullable, so launchAd checks for null and does
     * nothing when no view is attached.
     */
    private var viewRef by WeakRef<View>(null)

    fun sendImpression() {
        data.ad.onImpression()
    }

    override fun attachView(view: View) {
        viewRef = view
        view.setImage(data.imageUrl)
    }

    fun launchAd() {
        viewRef?.openAd(data.ad)
    }

    override fun detach() {
        viewRef = null
    }

    override fun getViewType() = View::class.java

    interface View {
        fun setImage(imageUrl: String)

        fun openAd(boxAd: MlnAd.Box)
    }

    object FACTORY:
        StreamAdapter.PresenterFactory<MlnStreamData.Box, View, MlnBoxAdPresenter> {
        override fun createPresenter(data: MlnStreamData.Box) = MlnBoxAdPresenter(data)

        /**
         * Every box item is accepted, so this factory never declines.
         */
        override fun canCreate(data: MlnStreamData.Box) = true
    }
}
