package com.ixrotor.android.mln.views.utils

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint
import android.text.style.ReplacementSpan

/**
 * Draws the spanned text as a rounded chip; the width computed in getSize is reused by draw, so
 * getSize must run first.
 */
class ChipTextSpan(
        /** The radius of the chip. */
        private val radius: Float,
        /** The padding around the inside of the chip. */
        private val pad: Float,
        /** The color of the text of the chip. */
        private val textColor: Int,
        var backgroundColor: Int
) : ReplacementSpan() {
    /** The width of the chip in pixels. */
    private var chipWidth = 0

    /** The background bounds of the chip. */
    private val bgRect = RectF()

    /** The [TextPaint] to draw the text inside the chip; note that it needs a separate [TextPaint]
     * because it needs to be inset from the chip background and so slightly smaller. */
    private val textPaint = TextPaint()

    /** Overridden superclass method to set the size of the replacement span. */
    override fun getSize(
            paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?
    ): Int {
        // Set the text paint to be a scaled down version of the passed in paint. Use padding for
        // scale because it looks nice.
        textPaint.set(paint)
        // Shrinks the text by the padding in pixels, e.g. 40px text with 8px pad draws at 32px.
        textPaint.textSize -= pad
        textPaint.color = textColor

        // Total size includes padding on all sides.
        val measureText = textPaint.measureText(text, start, end)
        // Pads both sides, e.g. 100.4px of text with 8px pad gives a 116px chip.
        chipWidth = Math.round(measureText + 2 * pad)

        return chipWidth
    }

    /** Overridden superclass method to draw a chip. */
    override fun draw(
            canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int,
            bottom: Int, paint: Paint
    ) {
        // Vertically center the chip in the allotted y space, but don't resize for excess space
        // outside it.
        val fontHeight = paint.descent() - paint.ascent()
        // Centre is measured from the canvas origin, offset by the top of the line.
        val center = top + (bottom - top) / 2f
        val halfFontHeight = fontHeight / 2f
        // Sets left, top, right and bottom in one call; the height comes from the outer paint, not
        // the smaller text paint.
        bgRect[x, center - halfFontHeight, x + chipWidth] = center + halfFontHeight

        // Draw the round rect background, then the text on top.
        paint.color = backgroundColor
        // This changes the color of the shared paint passed in, so it is left at backgroundColor
        // after drawing.
        canvas.drawRoundRect(bgRect, radius, radius, paint)

        // Vertically center the text.
        val textCenter = top + (bottom - top) / 2f
        val textHeight = textPaint.descent() - textPaint.ascent()
        // Subtracting the negative ascent moves from the top of the text box down to the baseline.
        val textY = textCenter - textHeight / 2f - textPaint.ascent()
        canvas.drawText(text, start, end, x + pad, textY, textPaint)
    }
}
