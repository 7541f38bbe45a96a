/*
 * Stacks its TextView children vertically and shares one total line budget, maxLines, among them.
 * onMeasure gives each child that is not GONE its minLines plus whatever budget is left, capped at
 * the child's first-seen maxLines. It measures that child and records it in visibleSet. onLayout
 * and drawChild then place and draw only the recorded children. Every child that is not GONE must
 * be a TextView, because measuring casts each one.
 */
package com.ixrotor.android.mln.views

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.util.SparseIntArray
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixrotor.android.mln.kotlin.extensions.allViews
import com.ixrotor.android.mln.kotlin.extensions.bottom
import com.ixrotor.android.mln.kotlin.extensions.height
import com.ixrotor.android.mln.kotlin.extensions.left
import com.ixrotor.android.mln.kotlin.extensions.margins
import com.ixrotor.android.mln.kotlin.extensions.styledAttributes
import com.ixrotor.android.mln.kotlin.extensions.top
import com.ixrotor.android.mln.kotlin.extensions.width
import com.ixrotor.android.mln.views.utils.MeasureUtils
import kotlin.math.max
import kotlin.math.min
import kotlin.properties.Delegates

class MaxLineTextViewGroup : ViewGroup {

    /**
     * The default Int.MAX_VALUE leaves each child at its own limit. Only a real change triggers a
     * new layout.
     */
    var maxLines:Int by Delegates.observable(Int.MAX_VALUE){
        _, old, new -> if(old != new) {
            requestLayout()
        }
    }

    @JvmOverloads
    constructor(context: Context, attributeSet: AttributeSet? = null) : super(context, attributeSet){
        maxLines = attributeSet.styledAttributes(context, intArrayOf(android.R.attr.maxLines)){
            getInt(0, Int.MAX_VALUE)
        }
    }

    /**
     * Maps a child's hashCode to the maxLines it had when first measured. Later passes cap against
     * that value, not against the smaller limit this class wrote onto the child.
     */
    private val maxLineLookup = SparseIntArray()
    /**
     * Holds the hashCodes of children given at least one line in the latest measure pass.
     */
    private val visibleSet = mutableSetOf<Int>()
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var width = 0
        var height = 0
        width += paddingLeft + paddingRight
        height += paddingTop + paddingBottom
        visibleSet.clear()
        val views = allViews.filter { it.visibility != View.GONE }.map { it as TextView }.toList()
        // lines left to hand out beyond each view's minimum
        var remainingLines = maxLines - views.sumBy { it.minLines }
        for (view in views) {
            var originalMaxSet = maxLineLookup[view.hashCode(),-1]
            if(originalMaxSet < 0) {
                maxLineLookup.put(view.hashCode(), view.maxLines) // store original max
                originalMaxSet = view.maxLines
            }
            // With maxLines 5 and two children with minLines 1, remainingLines is 3, so the first
            // child gets min(1 + 3, original) = 4. A result of 0 or less skips the child entirely,
            // which leaves it hidden.
            val currentMaxLines = min(view.minLines + remainingLines, originalMaxSet)
            if(currentMaxLines > 0) {
                view.maxLines = currentMaxLines
                // A parent height spec of 0 is UNSPECIFIED, so the child takes its natural height
                // under its new line limit.
                measureChildWithMargins(view, widthMeasureSpec, 0, 0, 0)
                width = max(width, paddingLeft + paddingRight + view.measuredWidth + view.margins.width)
                height += view.measuredHeight + view.margins.height
                // Only lines actually used are spent. If the first child wraps to 6 lines, it
                // spends min(6, 4) - 1 = 3, leaving 0, and the second child gets 1 line.
                remainingLines -= min(view.lineCount,currentMaxLines) - view.minLines
                visibleSet.add(view.hashCode())
            }
        }
        setMeasuredDimension(
            MeasureUtils.clampToSpec(width, widthMeasureSpec),
            MeasureUtils.clampToSpec(height, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        var topOffset = paddingTop
        allViews.filter { it.visibility != View.GONE && visibleSet.contains(it.hashCode()) }.forEach { view ->
            val leftOffset = paddingLeft + view.margins.left
            topOffset += view.margins.top
            view.layout(
                leftOffset,
                topOffset,
                leftOffset + view.measuredWidth,
                topOffset + view.measuredHeight
            )
            topOffset += view.margins.bottom + view.measuredHeight
        }
    }

    override fun drawChild(canvas: Canvas, child: View?, drawingTime: Long): Boolean {
        // A child skipped by the last measure pass may keep bounds from an earlier layout, so it
        // is suppressed here.
        val shouldDraw = child != null && visibleSet.contains(child.hashCode())
        return if (shouldDraw) {
            super.drawChild(canvas, child, drawingTime)
        } else {
            false
        }
    }

    override fun generateLayoutParams(attrs: AttributeSet): LayoutParams {
        return MarginLayoutParams(context, attrs)
    }

    override fun generateLayoutParams(p: LayoutParams): LayoutParams {
        return MarginLayoutParams(p)
    }

    override fun generateDefaultLayoutParams(): LayoutParams {
        return MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }
}
