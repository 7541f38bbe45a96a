/*
 * Holds per-preference display options parsed from XML and applies them to a bound view holder.
 * from reads a text-size dimension and a showBorder bit field through styledAttributes.
 * configHolder then resizes the title and sets whether dividers appear above and below the row.
 */
package com.ixrotor.android.mln.views.preferences

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import com.ixrotor.android.mln.kotlin.extensions.styledAttributes
import com.ixrotor.android.mln.views.R

class PreferenceConfig(
        var titleSize: Float = -1f,
        var borderTop : Boolean = false,
        var borderBottom : Boolean = false
) {

    fun configHolder(holder: PreferenceViewHolder){

        // A value of -1 means no size was given, which leaves the themed size in place.
        // getDimension yields pixels, hence COMPLEX_UNIT_PX.
        if(titleSize > 0 ){
            (holder.findViewById(android.R.id.title) as? TextView)
                    ?.setTextSize(TypedValue.COMPLEX_UNIT_PX,titleSize)
        }

        holder.setDividerAllowedAbove(borderTop)
        holder.setDividerAllowedBelow(borderBottom)
    }

    companion object {

        private const val BORDER_TOP_FLAG = 0x1
        private const val BORDER_BOTTOM_FLAG = 0x2

        @JvmStatic
        fun from(context: Context, attrs: AttributeSet?) : PreferenceConfig {

            val textSize = styledAttributes(
                    attrs,
                    context,
                    R.styleable.TextPreference)
            {

                it.getDimension(
                        R.styleable.TextPreference_textSize,
                        -1f)

            }

            val border = styledAttributes(
                    attrs,
                    context,
                    R.styleable.BorderPreference){
                it.getInt(
                        R.styleable.BorderPreference_showBorder,
                        0
                )
            }

            // Bit 0x1 enables the top divider and bit 0x2 the bottom one. A showBorder of 3 sets
            // both, 2 sets only the bottom, and 0 sets neither.
            return PreferenceConfig(
                    textSize,
                    border and BORDER_TOP_FLAG != 0,
                    border and BORDER_BOTTOM_FLAG != 0
            )

        }
    }
}
