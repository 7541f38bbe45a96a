/*
 * Renders a notifications section header row as the presenter's View. The date path writes an
 * uppercased, formatted date and a count into two TextViews. The text path restyles the same date
 * TextView to show free text. As a margin augmentor it adds top space only for the header reading
 * today, and the nested Factory inflates rows from the section header layout.
 */
package com.obdaro.android.mln.features.notifications.views

import android.graphics.Rect
import android.graphics.Typeface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.fragment.pushsettings.text.TextData
import com.obdaro.android.mln.app.ui.stream.util.DateUtils
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.features.notifications.presenter.NotificationsSectionHeaderPresenter
import com.ixrotor.android.mln.kotlin.extensions.context
import com.ixrotor.android.mln.kotlin.extensions.findViewOfType
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.ixrotor.android.mln.streams.util.MarginItemDecoration
import kotlin.math.roundToInt
import org.threeten.bp.ZonedDateTime

class NotificationsSectionHeaderViewHolder(itemView: View) : PresentableViewHolder<NotificationsSectionHeaderPresenter.View, NotificationsSectionHeaderPresenter>(itemView), NotificationsSectionHeaderPresenter.View, MarginItemDecoration.Augmentor {
    private val textView =
        itemView.findViewOfType<TextView>(R.id.date_text, "TextView")
            .apply {
                // The theme tint is applied once at construction, and setText may override it.
                setTextColor(MobileLocalNews.getAppThemeTinter().color)
            }

    override fun setDate(zonedDateTime: ZonedDateTime) {
        // Uppercased so it can match the uppercased today string checked in onAugmentMargins.
        textView.text = DateUtils.formatNotificationDateTopper(context.resources, zonedDateTime).uppercase()
    }

    override fun setText(data: TextData) {
        textView
            .apply {
                gravity = Gravity.CENTER_HORIZONTAL
                // Keeps the current font family but resets its style to normal.
                typeface = Typeface.create(typeface, Typeface.NORMAL)
                text = data.text

                // A null colour leaves whatever colour the view already holds.
                data.textColor?.let {
                    setTextColor(it)
                }
            }
    }

    override fun setNotificationsCount(count: Int) {
        // The count view is looked up on every call rather than cached.
        itemView.findViewOfType<TextView>(R.id.notifications_section_header_count, "TextView").text = count.toString()
    }

    override fun onAugmentMargins(outRect: Rect) {
        // Only text equal to the uppercased today string gets the date_topper_top margin, rounded
        // to whole pixels; any other text leaves outRect.top unchanged.
        if (textView.text == context.resources.getString(R.string.date_format_today).uppercase()) {
            outRect.top = context.resources.getDimension(R.dimen.date_topper_top).roundToInt()
        }
    }

    class Factory : ViewHolderFactory<NotificationsSectionHeaderViewHolder> {
        override fun getViewHolderType(): Class<NotificationsSectionHeaderViewHolder> = NotificationsSectionHeaderViewHolder::class.java

        override fun createViewHolder(parent: ViewGroup) =
            LayoutInflater.from(parent.context).inflate(R.layout.notifications_section_header, parent, false)
                .let {
                    NotificationsSectionHeaderViewHolder(it)
                }
    }
}
