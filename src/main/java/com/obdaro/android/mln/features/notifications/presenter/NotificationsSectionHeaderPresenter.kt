/*
 * Binds one stream item to a notifications section header: a date topper item sends its date and
 * notification count to the view, and a text item sends its text. The adapter builds the presenter
 * through one of the two nested factories and then calls attachView. detach later drops the weakly
 * held view.
 */
package com.obdaro.android.mln.features.notifications.presenter

import com.obdaro.android.mln.app.fragment.pushsettings.text.TextData
import com.obdaro.android.mln.app.ui.stream.pushtopic.DateTopperData
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.StreamAdapter
import com.ixrotor.android.mln.streams.adapter.StreamData
import org.threeten.bp.ZonedDateTime

class NotificationsSectionHeaderPresenter(val data: StreamData) : ListPresenter<NotificationsSectionHeaderPresenter.View> {
    interface View {
        fun setDate(zonedDateTime: ZonedDateTime)

        fun setText(data: TextData)

        fun setNotificationsCount(count: Int)
    }

    override fun getViewType(): Class<NotificationsSectionHeaderPresenter.View> = View::class.java

    /**
     * Held through WeakRef so the presenter does not keep a recycled view alive.
     */
    private var viewRef: View? by WeakRef(null)

    override fun attachView(view: View) {
        viewRef = view
        // The two type checks run independently, so data that is neither type leaves the view
        // untouched.
        if (data is DateTopperData) {
            view.setDate(data.zonedDateTime)
            view.setNotificationsCount(data.notificationsNumber)
        }
        if (data is TextData) {
            view.setText(data)
        }
    }

    override fun detach() {
        viewRef = null
    }

    class DateFactory : StreamAdapter.PresenterFactory<DateTopperData, View, NotificationsSectionHeaderPresenter> {
        override fun createPresenter(data: DateTopperData) = NotificationsSectionHeaderPresenter(data)
        /**
         * Always true, so this factory accepts every DateTopperData it is offered.
         */
        override fun canCreate(data: DateTopperData) = true
    }
    class TextFactory : StreamAdapter.PresenterFactory<TextData, View, NotificationsSectionHeaderPresenter> {
        override fun createPresenter(data: TextData) = NotificationsSectionHeaderPresenter(data)
        /**
         * Likewise accepts every TextData.
         */
        override fun canCreate(data: TextData) = true
    }
}
