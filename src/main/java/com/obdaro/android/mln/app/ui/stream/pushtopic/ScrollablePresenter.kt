/*
 * Passes a ScrollableData's topic list to an attached view. attachView pushes the current list at
 * once, and updateData stores new data and pushes it only while a view is held. detach asks the
 * view to detach before letting it go, and Factory accepts any ScrollableData.
 */
package com.obdaro.android.mln.app.ui.stream.pushtopic

import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.StreamAdapter

class ScrollablePresenter(
    private var data: ScrollableData
) : ListPresenter<ScrollablePresenter.View> {

    fun updateData(data: ScrollableData) {
        this.data = data
        viewRef?.setData(data.dataList)
    }

    /**
     * Read through WeakRef and may be null, in which case updateData only stores the data until
     * the next attachView.
     */
    private var viewRef: View? by WeakRef(null)

    override fun attachView(view: View) {
        viewRef = view
        view.setData(data.dataList)
    }

    override fun detach() {
        viewRef?.detach()
        viewRef = null
    }

    override fun getViewType(): Class<View> {
        return View::class.java
    }

    /**
     * detach is forwarded from the presenter's own detach, and setData receives the whole list on
     * each attach or update.
     */
    interface View {
        fun detach()
        fun setData(dataList: List<PushTopicData>)
    }

    class Factory : StreamAdapter.PresenterFactory<ScrollableData, View, ScrollablePresenter> {

        override fun canCreate(data: ScrollableData): Boolean {
            return true
        }

        override fun createPresenter(data: ScrollableData): ScrollablePresenter {
            return ScrollablePresenter(data)
        }

    }
}
