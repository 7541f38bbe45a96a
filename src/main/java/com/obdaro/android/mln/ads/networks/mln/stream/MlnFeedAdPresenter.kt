/*
 * Binds one feed ad item to a view. attachView stores the view and passes it the image URL, title
 * and body text in a single call, and launchAd hands the ad back to the stored view to open.
 * sendImpression reports to the ad without needing a view.
 */
package com.obdaro.android.mln.ads.networks.mln.stream

import com.obdaro.android.mln.ads.networks.mln.MlnAd
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.StreamAdapter

class MlnFeedAdPresenter(
    private val data: MlnStreamData.Feed
): ListPresenter<MlnFeedAdPresenter.View> {
    /**
     * Set on attach and cleared on detach; read null-safely because no view may be bound.
     */
    private var viewRef: View? by WeakRef(null)

    fun launchAd() {
        viewRef?.openAd(data.ad)
    }

    fun sendImpression() {
        data.ad.onImpression()
    }

    override fun attachView(view: View) {
        viewRef = view
        view.setContent(data.imageUrl, data.title, data.content)
    }

    override fun detach() {
        viewRef = null
    }

    override fun getViewType() = View::class.java

    interface View {
        fun setContent(imageUrl: String, title: String, content: String)

        fun openAd(feedAd: MlnAd.Feed)
    }

    object FACTORY: StreamAdapter.PresenterFactory<MlnStreamData.Feed, View, MlnFeedAdPresenter>{
        override fun canCreate(data: MlnStreamData.Feed) = true

        override fun createPresenter(data: MlnStreamData.Feed) = MlnFeedAdPresenter(data)
    }
}
