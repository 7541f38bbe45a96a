/*
 * An AppCompat button that swaps in an outline drawable as its background when constructed, and
 * whose setColor recolors the text and background together. From API 21, if the background is a
 * RippleDrawable, the ripple color and the layer with id outline are tinted separately; otherwise
 * one SRC_IN filter covers the whole background.
 */
package com.obdaro.android.mln.utils.uicomponents

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import com.obdaro.android.mln.R

class OutlineButton
/**
 * JvmOverloads generates both the code-only and the XML-inflation constructors.
 */
@JvmOverloads
constructor(context: Context, attributeSet: AttributeSet? = null) :
    AppCompatButton(context, attributeSet) {

    init {
        // Runs after the superclass constructor, so it replaces any background set through XML
        // attributes.
        background = ContextCompat.getDrawable(context, R.drawable.outline_button_background)
    }

    fun setColor(@ColorInt color: Int) {

        setTextColor(color)
        // Copying the property into a local val is what lets the RippleDrawable check smart-cast
        // it below.
        val background = background

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && background is RippleDrawable) {
            val drawable = background
            // Tint both the ripple and the outline layer with the given color
            drawable.setColor(ColorStateList.valueOf(color))
            // The ripple drawable must contain a layer with id outline; the result is assigned to
            // a non-null type.
            val outlineDrawable: Drawable = drawable.findDrawableByLayerId(R.id.outline)
            // SRC_IN keeps the layer's shape and alpha but replaces its color, so the outline
            // stroke takes the given color.
            outlineDrawable.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        } else {
            background.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }
}
