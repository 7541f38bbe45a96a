/*
 * Row view for the date-topper presenter. A single TextView shows either an upper-cased
 * notification date or centered plain text, and the row's margins are adjusted when a
 * MarginItemDecoration asks for them. The init block finds the text view and applies the app theme
 * tint color; setText may replace that color, while setDate also paints the container with the
 * stream background color. The nested Factory inflates view_date_topper, without attaching it to
 * the parent, for each holder.
 */
package com.obdaro.android.mln.app.ui.stream.pushtopic

import android.graphics.Rect
import android.graphics.Typeface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.fragment.pushsettings.text.TextData
import com.obdaro.android.mln.app.ui.stream.util.DateUtils
import com.obdaro.android.mln.application.MobileLocalNews
import com.ixrotor.android.mln.kotlin.extensions.context
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.ixrotor.android.mln.streams.util.MarginItemDecoration
import org.threeten.bp.ZonedDateTime
import java.util.Locale
import kotlin.math.roundToInt

class DateTopperViewHolder(itemView: View) : PresentableViewHolder<DateTopperPresenter.View, DateTopperPresenter>(itemView),
    DateTopperPresenter.View,
    MarginItemDecoration.Augmentor {
    private val textView: TextView

    override fun setDate(zonedDateTime: ZonedDateTime) {
        textView.text = DateUtils.formatNotificationDateTopper(context.resources, zonedDateTime)
            .uppercase(Locale.getDefault())
        // Throws with the resource entry name if the layout has no ConstraintLayout under this id,
        // rather than failing later on a null view.
        val container = itemView.findViewById<View>(R.id.container) as? ConstraintLayout
            ?: throw IllegalStateException(
                "Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.container)} and type ConstraintLayout"
            )
        container.setBackgroundColor(ContextCompat.getColor(context, R.color.stream_background_color))
    }

    override fun setText(data: TextData) {
        textView.gravity = Gravity.CENTER_HORIZONTAL
        textView.typeface = Typeface.create(textView.typeface, Typeface.NORMAL)
        textView.text = data.text
        // textColor is optional. When it is null, the theme tint set in init stays in place.
        data.textColor?.run { textView.setTextColor(this) }
    }

    override fun onAugmentMargins(outRect: Rect) {
        outRect.left = context.resources
            .getDimension(R.dimen.date_topper_left)
            .roundToInt()
        // The extra top margin applies only when the row's text equals today's label, upper-cased
        // with the same default locale that setDate uses. Both sides must upper-case the same way
        // for the match to hold.
        if (textView.text == context.resources.getString(R.string.date_format_today).uppercase(Locale.getDefault())) {
            outRect.top = context.resources
                .getDimension(R.dimen.date_topper_top)
                .roundToInt()
        }
    }

    class Factory : ViewHolderFactory<DateTopperViewHolder> {
        override fun createViewHolder(parent: ViewGroup): DateTopperViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_date_topper, parent, false)
            return DateTopperViewHolder(view)
        }

        override fun getViewHolderType(): Class<DateTopperViewHolder> = DateTopperViewHolder::class.java
    }

    init {
        // Runs at construction, so a layout without a TextView under this id fails as soon as the
        // holder is created.
        textView = itemView.findViewById<View>(R.id.date_text) as? TextView
            ?: throw IllegalStateException(
                "Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.date_text)} and type TextView"
            )
        textView.setTextColor(MobileLocalNews.getAppThemeTinter().color)
    }
}
