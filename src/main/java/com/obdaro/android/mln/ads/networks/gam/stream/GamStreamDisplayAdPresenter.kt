/*
 * Binds one stream display ad item to a row view and keeps that view only while it is attached.
 * attachView stores the view and pushes the ad data and the width flag to it at once. detach tells
 * the view to detach and then drops it. The nested Factory accepts every data item and builds a
 * presenter with the width flag it was given.
 */
package com.obdaro.android.mln.ads.networks.gam.stream

import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.StreamAdapter

class GamStreamDisplayAdPresenter(
    private val data: GamAdStreamDisplayData,
    private val isWide: Boolean
) : ListPresenter<GamStreamDisplayAdPresenter.View> {
    interface View {
        fun setData(data: GamAdStreamDisplayData, isWide: Boolean)
        fun detach()
    }

    /**
     * Set in attachView and cleared in detach; the safe call in detach means detaching with no
     * view attached does nothing.
     */
    private var viewRef by WeakRef<View?>(null)

    override fun getViewType(): Class<View> {
        return View::class.java
    }

    override fun attachView(view: View) {
        viewRef = view
        view.setData(data, isWide)
    }

    override fun detach() {
        // The view is told to detach before the reference is dropped, because after the next line
        // it can no longer be reached.
        viewRef?.detach()
        viewRef = null
    }

    class Factory(private val isWide: Boolean) :
        StreamAdapter.PresenterFactory<GamAdStreamDisplayData, View, GamStreamDisplayAdPresenter> {
        override fun canCreate(data: GamAdStreamDisplayData): Boolean {
            // Accepts every item, so this factory never declines any GamAdStreamDisplayData it is
            // offered.
            return true
        }

        override fun createPresenter(data: GamAdStreamDisplayData): GamStreamDisplayAdPresenter {
            return GamStreamDisplayAdPresenter(data, isWide)
        }
    }
}
