/*
 * Presents either a date heading or a plain text row through a single view type. attachView checks
 * the data's runtime type and calls setDate for DateTopperData or setText for TextData; data of
 * any other type leaves the view untouched. Each of the two factories accepts every item of its
 * own data type and wraps it in this presenter, so date rows and text rows are both shown by the
 * view implementing View.
 */
package com.obdaro.android.mln.app.ui.stream.pushtopic

import com.obdaro.android.mln.app.fragment.pushsettings.text.TextData
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.StreamAdapter
import com.ixrotor.android.mln.streams.adapter.StreamData
import org.threeten.bp.ZonedDateTime

class DateTopperPresenter(val data: StreamData) : ListPresenter<DateTopperPresenter.View> {

    interface View {
        fun setDate(zonedDateTime: ZonedDateTime)

        fun setText(data: TextData)
    }

    private var viewRef by WeakRef<View?>(null)

    override fun attachView(view: View) {
        viewRef = view
        if (data is DateTopperData) view.setDate((data).zonedDateTime)
        if (data is TextData) view.setText(data)
    }

    override fun detach() {
        viewRef = null
    }

    override fun getViewType(): Class<View> = View::class.java

    class DateFactory : StreamAdapter.PresenterFactory<DateTopperData, View,
            DateTopperPresenter> {
        override fun createPresenter(data: DateTopperData): DateTopperPresenter {
            return DateTopperPresenter(data)
        }

        override fun canCreate(data: DateTopperData): Boolean {
            return true
        }
    }

    class TextFactory : StreamAdapter.PresenterFactory<TextData, View,
            DateTopperPresenter> {
        override fun createPresenter(data: TextData): DateTopperPresenter {
            return DateTopperPresenter(data)
        }

        override fun canCreate(data: TextData): Boolean {
            return true
        }
    }
}
