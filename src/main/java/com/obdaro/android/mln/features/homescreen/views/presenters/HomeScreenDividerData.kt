/*
 * Data for one divider cell: whether it spans the row and its top margin in pixels. Its id is only
 * the wide flag as text.
 */
package com.obdaro.android.mln.features.homescreen.views.presenters

import com.ixrotor.android.mln.streams.adapter.StreamData

class HomeScreenDividerData(
    val wide: Boolean,
    val topMargin: Int
) : StreamData, StreamData.Spannable {
    override fun getId(): String = wide.toString()

    override fun isWide(): Boolean = wide
}
