/*
 * Shows a full-width divider row in the home-screen stream, and its presenter controls only the
 * divider's top spacing. The holder acts as its own presenter view. The static FACTORY inflates
 * the divider layout into a new holder for the stream adapter.
 */
package com.obdaro.android.mln.features.homescreen.views.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obdaro.android.mln.R
import com.obdaro.android.mln.features.homescreen.views.presenters.HomeScreenDividerPresenter
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory

class HomeScreenDividerViewHolder(
        itemView: View
) : PresentableViewHolder<HomeScreenDividerPresenter.View, HomeScreenDividerPresenter>(itemView), HomeScreenDividerPresenter.View {
    /**
     * Reported as wide for every instance, with no dependence on state.
     */
    override val isWide: Boolean
        get() = true

    /**
     * This replaces all of the padding: the left, right and bottom sides are reset to 0, so any
     * padding set in the layout is lost.
     */
    override fun setTopPadding(topMargin: Int) {
        itemView.setPadding(0, topMargin, 0, 0)
    }

    companion object {
        @JvmField
        val FACTORY: ViewHolderFactory<HomeScreenDividerViewHolder> = object : ViewHolderFactory<HomeScreenDividerViewHolder> {
            // The layout is inflated with attachToRoot set to false, so parent only supplies
            // layout params and the inflated view is returned unattached.
            override fun createViewHolder(parent: ViewGroup) =
                    HomeScreenDividerViewHolder(
                            LayoutInflater.from(parent.context)
                                    .inflate(R.layout.view_home_screen_divider, parent, false)
                    )

            override fun getViewHolderType() = HomeScreenDividerViewHolder::class.java
        }
    }
}
