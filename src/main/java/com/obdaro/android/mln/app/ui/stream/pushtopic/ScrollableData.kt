/*
 * Wide stream item holding a list of push topics. Its id depends only on the class, so every
 * instance shares the same id.
 */
package com.obdaro.android.mln.app.ui.stream.pushtopic

import com.ixrotor.android.mln.streams.adapter.StreamData

data class ScrollableData(val dataList: List<PushTopicData>) : StreamData, StreamData.Spannable {

    override fun getId(): String {
        return "$TAG.SCROLLER"
    }

    override fun isWide(): Boolean = true

    companion object {
        val TAG: String = ScrollableData::class.java.simpleName
    }
}
