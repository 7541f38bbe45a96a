/*
 * Styles stream ad views with a dark variant of the card and a chip span applied over label text.
 */
package com.obdaro.android.mln.ads.views.stream

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.obdaro.android.mln.R
import com.ixrotor.android.mln.kotlin.extensions.setMargins
import com.ixrotor.android.mln.views.StreamFooterViewGroup
import com.ixrotor.android.mln.views.utils.ChipTextSpan

object StreamAdUtils {
    /**
     * Makes the card black, flat and square-cornered, and turns title and content white. It hides
     * the footer separator and zeroes the footer's top margin. The call-to-action gets light gray
     * text on a dark background drawable. Any null view is skipped.
     */
    fun invertStreamAd(background: CardView, title: TextView?, content: TextView?, footerView: StreamFooterViewGroup?, callToAction: TextView?) {
        background.setBackgroundColor(Color.BLACK)
        background.cardElevation = 0f
        background.radius = 0f
        title?.setTextColor(Color.WHITE)
        content?.setTextColor(Color.WHITE)
        footerView?.let {
            it.drawSeparator = false
            it.setMargins { topMargin = 0 }
        }
        callToAction?.let {
            it.setTextColor(Color.parseColor("#D6D6D6"))
            it.setBackgroundResource(R.drawable.stream_call_to_action_button_bg_dark)
        }
    }

    /**
     * Both sizes are read from dimension resources as pixel floats and passed along with white and
     * the given color.
     */
    fun getAdChipBackground(context: Context, color: Int): ChipTextSpan {
        return ChipTextSpan(context.resources.getDimension(R.dimen.stream_ad_disclaimer_corner),
                context.resources.getDimension(R.dimen.stream_ad_chip_size),
                Color.WHITE, color)
    }

    fun setChipOnText(background: ChipTextSpan, text: String): CharSequence {
        val chipSpan = SpannableString(text)
        // The span covers the whole string, and its exclusive bounds keep text later inserted at
        // either end outside the chip.
        chipSpan.setSpan(background,
                0, chipSpan.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return chipSpan
    }
}
