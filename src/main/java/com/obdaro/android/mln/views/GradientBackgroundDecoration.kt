/*
 * Draws, beneath the items of a RecyclerView laid out by PagingLayoutManager, a downward fade from
 * transparent to endColor starting at the bottom of the active item. Its height is the next item's
 * peek height plus the list's bottom padding.
 */
package com.obdaro.android.mln.views

import android.graphics.Canvas
import android.graphics.drawable.GradientDrawable
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView

class GradientBackgroundDecoration(private val endColor: Int) : RecyclerView.ItemDecoration() {

    private val gradient = GradientDrawable().apply {
        colors = intArrayOf(
                ColorUtils.setAlphaComponent(endColor, 0),
                endColor
        )
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val layoutManager = parent.layoutManager
        val pagingLayoutManager = layoutManager as? PagingLayoutManager ?: throw IllegalStateException("GradientBackgroundDecoration can only be used with a PagingLayoutManager")

        val activeIdx = pagingLayoutManager.activePosition
        val activeViewEnd = pagingLayoutManager.findViewByPosition(activeIdx)
        val nextView = pagingLayoutManager.findViewByPosition(activeIdx + 1)
        val gradientHeight = nextView?.let(pagingLayoutManager::calculatePeekHeight)

        if (activeViewEnd != null && gradientHeight != null) {
            val startY = activeViewEnd.bottom
            // For example, an active bottom of 1200, a peek of 150 and padding of 48 paint from
            // 1200 to 1398; nothing is drawn when either view is not laid out.
            val endY = startY + gradientHeight + parent.paddingBottom
            gradient.setBounds(0, startY, parent.measuredWidth, endY)
            gradient.draw(c)
        }
    }
}
