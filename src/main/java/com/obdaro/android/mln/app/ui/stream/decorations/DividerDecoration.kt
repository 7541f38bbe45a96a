/*
 * Draws horizontal dividers over RecyclerView rows whose view holders implement Dividable.
 * onDrawOver walks the visible children in layout order and pairs each holder with the next one.
 * When a BOTTOM divider would land on the following row's TOP divider, only the lower one is
 * drawn. Each divider is a strip dividerHeight tall that ends at the chosen edge plus the holder's
 * offset.
 */
package com.obdaro.android.mln.app.ui.stream.decorations

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView
import timber.log.Timber

class DividerDecoration(
    private val divider: Drawable,
    private val dividerHeight: Int,
    private val inset: Int? = null
) : RecyclerView.ItemDecoration() {
    /**
     * Implemented by view holders that get a divider drawn
     * at their top or bottom edge.
     */
    interface Dividable {
        enum class Direction {
            TOP, BOTTOM
        }

        val direction: Direction
        val offset: Int
        fun isDividable(): Boolean
    }

    /**
     * True only for a BOTTOM holder directly followed by a TOP holder, the one pairing whose
     * dividers share the same edge.
     */
    private fun wouldOverlap(topView: Dividable, bottomView: Dividable): Boolean {
        return topView.direction === Dividable.Direction.BOTTOM
                && bottomView.direction === Dividable.Direction.TOP
    }

    /**
     * Draws a divider for each dividable holder, skipping one whose bottom
     * divider would meet the next holder's top divider.
     */
    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(canvas, parent, state)
        canvas.save()
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val view = parent.getChildAt(i)
            val currentHolder = parent.getChildViewHolder(view)
            // Null for the last visible child, so that child always draws its divider when it is
            // Dividable.
            val nextHolder =
                if (i + 1 < childCount) parent.getChildViewHolder(parent.getChildAt(i + 1)) else null
            if (currentHolder is Dividable) {
                if (nextHolder is Dividable) {
                    if (wouldOverlap(currentHolder, nextHolder)) {
                        Timber.d("Skipping divider draw on view #$i")
                        continue
                    }
                }
                when (currentHolder.direction) {
                    Dividable.Direction.TOP -> {
                        // Adds translationY so the divider follows the row while it is translated.
                        // Example: top 200, offset 0 and height 2 give bounds 198 to 200, just
                        // above the row's edge.
                        val bottom = view.top + Math.round(view.translationY) + currentHolder.offset
                        val top = bottom - dividerHeight
                        // With an inset, the divider runs from inset to the screen width minus
                        // inset, measured on the display and not on the parent. For example, 16
                        // and 1080 give 16 to 1064. Without an inset it spans the row's own left
                        // and right.
                        val left = inset ?: view.left
                        val right = inset?.let { view.context.resources.displayMetrics.widthPixels - it }
                                ?: view.left + view.width
                        divider.setBounds(left, top, right, bottom)
                        divider.draw(canvas)
                    }
                    Dividable.Direction.BOTTOM    -> {
                        val bottom =
                            view.bottom + Math.round(view.translationY) + currentHolder.offset
                        val top = bottom - dividerHeight
                        val left = inset ?: view.left
                        val right = inset?.let { view.context.resources.displayMetrics.widthPixels - it }
                                ?: view.left + view.width
                        divider.setBounds(left, top, right, bottom)
                        divider.draw(canvas)
                    }
                }
            }
        }
        canvas.restore()
    }
}
