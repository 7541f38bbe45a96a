/*
 * Lays its children out in one horizontal row, centred vertically, with an optional thin separator
 * band along the top. It creates its own TextView from the group's attributes, and the text
 * property reads and writes that view's text. onMeasure adds up child widths, takes the tallest
 * child, and adds padding and the separator. When the spec trims that width, only the label is
 * remeasured narrower. Setting isShowing to false collapses the height to 0 and skips layout and
 * drawing.
 */
package com.ixrotor.android.mln.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.TextView
import com.ixrotor.android.mln.kotlin.extensions.allViews
import com.ixrotor.android.mln.kotlin.extensions.height
import com.ixrotor.android.mln.kotlin.extensions.left
import com.ixrotor.android.mln.kotlin.extensions.margins
import com.ixrotor.android.mln.kotlin.extensions.right
import com.ixrotor.android.mln.kotlin.extensions.width
import com.ixrotor.android.mln.views.utils.MeasureUtils
import kotlin.math.max
import kotlin.properties.Delegates

class StreamFooterViewGroup(context: Context, attributeSet: AttributeSet? = null) : ViewGroup(context, attributeSet) {
    private val labelView: TextView = TextView(context, attributeSet).also { view ->
        view.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        view.setPadding(0, 0, 0, 0)
        addView(view)
    }

    private val rect = Rect()
    private val paint = Paint().apply {
        color = Color.parseColor("#EBEBEB")
    }

    /**
     * Truncates one density-independent pixel to whole pixels: a density of 2.625 gives 2 px, and
     * 0.75 gives 0.
     */
    private val separatorHeight = context.resources.displayMetrics.density.toInt()

    var drawSeparator: Boolean by Delegates.observable(true) { _, old, new ->
        if (old != new) {
            requestLayout()
        }
    }

    var text: CharSequence
        get() = labelView.text
        set(value) {
            labelView.text = value
        }

    var isShowing:Boolean by Delegates.observable(true){
        _, old, new ->
        if(old != new) {
            requestLayout()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var height = 0
        var width = 0
        for (view in allViews) {
            // measureChild ignores margins, so they are added separately on the next lines.
            measureChild(view, widthMeasureSpec, heightMeasureSpec)
            width += view.measuredWidth + view.margins.width
            height = max(height, view.measuredHeight + view.margins.height)
        }
        width += paddingLeft+paddingRight
        height += paddingTop+paddingBottom
        if(drawSeparator){
            height += separatorHeight
        }
        val calculatedWidth = MeasureUtils.clampToSpec(width, widthMeasureSpec)
        if (width != calculatedWidth) {
            // The label absorbs the whole shortfall. A 300 px row with a 200 px label, clamped to
            // 250 px, remeasures the label at exactly 150 px and keeps its measured height.
            val constrainedWidth = calculatedWidth - (width - labelView.measuredWidth)
            labelView.measure(
                MeasureSpec.makeMeasureSpec(constrainedWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(labelView.measuredHeight, MeasureSpec.EXACTLY)
            )
        }
        // A hidden footer still measures its children but reports zero height.
        height = if(isShowing){
            height
        }else{
            0
        }
        setMeasuredDimension(
            MeasureUtils.clampToSpec(width, widthMeasureSpec),
            MeasureUtils.clampToSpec(height, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        if(!isShowing) return
        var x = paddingLeft
        val totalHeight = measuredHeight - paddingTop - paddingBottom
        val y = paddingTop
        // The content height left above the separator band.
        val contentHeight = if(drawSeparator && isShowing) {
             totalHeight - this.separatorHeight
        }else {
            totalHeight
        }
        for (view in allViews) {
            // Centres each child and its margins within contentHeight. For example, a
            // contentHeight of 40 and a 20 px child with no margins place the child 10 px below
            // paddingTop.
            val topOffset = y + (contentHeight - view.margins.height - view.measuredHeight) / 2
            val leftOffset = x + view.margins.left
            view.layout(
                leftOffset,
                topOffset,
                leftOffset + view.measuredWidth,
                topOffset + view.measuredHeight
            )
            // Moves past the child's right margin so the next child starts after it.
            x = leftOffset + (view.measuredWidth + view.margins.right)
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        if(!isShowing) {
            return
        }
        super.dispatchDraw(canvas)
        if (drawSeparator) {
            // The band spans the full width of the clip bounds at their top edge. It is painted
            // after the children, so it lies over them.
            canvas.getClipBounds(rect)
            rect.bottom = rect.top + separatorHeight
            canvas.drawRect(rect, paint)
        }
    }

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams {
        return MarginLayoutParams(context, attrs)
    }

    override fun generateLayoutParams(p: LayoutParams?): LayoutParams {
        return MarginLayoutParams(p)
    }

    override fun generateDefaultLayoutParams(): LayoutParams {
        return MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    }
}
