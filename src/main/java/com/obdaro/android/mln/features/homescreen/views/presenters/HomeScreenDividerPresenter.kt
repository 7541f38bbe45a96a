/*
 * Binds divider data to a divider view. The Factory wraps any HomeScreenDividerData in a
 * presenter, and attachView applies the data's topMargin as the view's top padding. The view
 * reference is set on attach and cleared on detach, and nothing else here reads it.
 */
package com.obdaro.android.mln.features.homescreen.views.presenters

import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.StreamAdapter

class HomeScreenDividerPresenter(data: HomeScreenDividerData) :
        ListPresenter<HomeScreenDividerPresenter.View> {
    private var viewRef: View? by WeakRef(null)
    val data: HomeScreenDividerData = data

    override fun getViewType(): Class<View> = View::class.java

    override fun attachView(view: View) {
        viewRef = view
        view.setTopPadding(data.topMargin)
    }

    override fun detach() {
        viewRef = null
    }

    class Factory : StreamAdapter.PresenterFactory<HomeScreenDividerData, View, HomeScreenDividerPresenter> {
        override fun createPresenter(data: HomeScreenDividerData): HomeScreenDividerPresenter {
            return HomeScreenDividerPresenter(data)
        }

        /**
         * Returns true for every input, so this factory never declines a divider.
         */
        override fun canCreate(data: HomeScreenDividerData): Boolean {
            return true
        }
    }

    interface View {
        val isWide: Boolean
        fun setTopPadding(topMargin: Int)
    }
}
