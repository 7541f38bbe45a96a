/*
 * Sets up a LinearLayout once, in init, to stack its children vertically and draw a divider only
 * between them.
 */
package com.ixrotor.android.mln.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.LinearLayout
import com.ixrotor.android.mln.kotlin.extensions.dp

/**
 * A vertical stack of rows joined by a thin separator line between neighbouring children.
 */
class JoinViewGroup @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : LinearLayout(context, attributeSet) {

    init {
        orientation = VERTICAL
        // The line has no intrinsic size of its own, so it is given its height here.
        dividerDrawable = GradientDrawable().apply {
            // Black at alpha 31 of 255, about 12% opacity.
            setColor(Color.argb(31, 0, 0, 0))
            // coerceAtLeast keeps the line at least one pixel tall whatever dp(1) gives.
            setSize(0, context.dp(1).coerceAtLeast(1))
        }
        showDividers = SHOW_DIVIDER_MIDDLE
    }
}
