/*
 * Reads label and max from attributes once, reserves a text line in the top padding, and draws the
 * text above the thumb in onDraw.
 */
package com.ixrotor.android.mln.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar
import com.ixrotor.android.mln.kotlin.extensions.density
import com.ixrotor.android.mln.kotlin.extensions.styledAttributes

/**
 * A seek bar (0..255 unless android:max says otherwise) that writes its label (android:text)
 * and current value above its thumb; the top padding grows by one text line to make room.
 */
class LabeledSeekBar @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : AppCompatSeekBar(context, attributeSet) {

    var label: CharSequence? = null
        set(value) {
            field = value
            invalidate()
        }

    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = 12 * context.density
        textAlign = Paint.Align.CENTER
    }

    init {
        // Read by index in the order of the array: 0 is text, 1 is max with 255 when absent.
        val (text, maxValue) = attributeSet.styledAttributes(
            context,
            intArrayOf(android.R.attr.text, android.R.attr.max)
        ) {
            getText(0) to getInt(1, 255)
        }
        label = text
        max = maxValue
        // Ascent is negative, so descent minus ascent is the full line height added to the top
        // padding.
        val lineHeight = textPaint.fontMetricsInt.let { it.descent - it.ascent }
        setPadding(paddingLeft, paddingTop + lineHeight, paddingRight, paddingBottom)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        textPaint.color = currentTextColor()
        // Thumb bounds are relative to the track area, so paddingLeft minus thumbOffset moves them
        // into view coordinates; without a thumb the text is centred on the view.
        val x = thumb?.bounds?.centerX()?.plus(paddingLeft - thumbOffset)?.toFloat() ?: (width / 2f)
        // Baseline placed so descenders end at the top padding edge, just above the bar.
        val y = paddingTop - textPaint.fontMetrics.descent
        val text = label?.let { "$it $progress" } ?: progress.toString()
        canvas.drawText(text, x, y, textPaint)
    }

    private fun currentTextColor(): Int =
        progressTintList?.defaultColor ?: thumbTintList?.defaultColor ?: android.graphics.Color.DKGRAY
}
