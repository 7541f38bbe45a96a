/*
 * Binds one loaded Facebook native ad to a row view in a stream list. attachView gives the ad to
 * the view and keeps the view only weakly. detach asks that same view, if it is still alive, to
 * clear the ad before the reference is dropped.
 */
package com.obdaro.android.mln.ads.networks.facebook

import com.facebook.ads.NativeAd
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.StreamAdapter

class FacebookStreamAdPresenter(private val nativeAd : NativeAd) : ListPresenter<FacebookStreamAdPresenter.View> {
    private var viewRef : View? by WeakRef<View>(null)

    override fun attachView(view : View) {
        viewRef = view
        view.setNativeAd(nativeAd)
    }

    override fun detach() {
        viewRef?.clearNativeAd(nativeAd)
        viewRef = null
    }

    override fun getViewType() = View::class.java

    interface View {
        fun setNativeAd(nativeAd : NativeAd)

        fun clearNativeAd(nativeAd : NativeAd)
    }

    class Factory(private val wideMode : Boolean) : StreamAdapter.PresenterFactory<FacebookStreamData, View, FacebookStreamAdPresenter> {
        /**
         * A factory only accepts data whose wide flag matches its own mode.
         */
        override fun canCreate(data : FacebookStreamData) = data.isWide == wideMode

        override fun createPresenter(data : FacebookStreamData) = FacebookStreamAdPresenter(data.ad)
    }
}
