/*
 * Hosts one child in a frame that takes the child's full height while the child itself is capped
 * to the parent's height and slid down to stay in the frame's visible part. onMeasure measures the
 * child first, optionally at a forced height, then again against the parent's limit. syncOffset
 * runs on layout, on the frame's own offsets and on ArticleViewGroup offset callbacks, and places
 * the child from either the given top or the frame's on-screen position. Descendant focus is
 * blocked and the frame does no drawing of its own.
 */
package com.obdaro.android.mln.views

import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.FrameLayout
import com.obdaro.android.mln.features.article.views.viewgroup.ArticleViewGroup

class ScrollProxyFrame @JvmOverloads constructor(context: Context, attrSet: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrSet, defStyle), ArticleViewGroup.OffsetListener {
    private val postRect   = Rect()
    private val rectOffset = Point()

    /**
     * Negative means no forced height, and the child is first measured with spec 0, which is
     * unspecified mode.
     */
    private var overrideHeight = -1

    init {
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS
        setWillNotDraw(true)
    }

    fun reset() {
        overrideHeight = -1
    }

    /**
     * The layout request is posted 500 ms later; repeating the same height posts nothing, and
     * reset triggers no layout.
     */
    fun resizeTo(newHeight: Int) {
        if (overrideHeight != newHeight) {
            overrideHeight = newHeight
            postDelayed({
                requestLayout()
            }, 500)
        }
    }

    // Shifts the child so it stays within the visible part of this frame
    private fun syncOffset(overlordTop: Int? = null) {
        getChildAt(0)?.apply {
            if (this@ScrollProxyFrame.getGlobalVisibleRect(postRect, rectOffset)) {
                // With a given top, the offset is the negated sum: frame top 100 and top -400 give
                // 300, then clamped to 0 through frame height minus child height.
                val yOff = (if (overlordTop != null) this@ScrollProxyFrame.top - -overlordTop else rectOffset.y).let {
                    -it
                }.coerceAtLeast(0).coerceAtMost(this@ScrollProxyFrame.height - this.height)
                // Moves the child so its top equals yOff, then scrolls its content by the same
                // amount, so the child shows content from that depth.
                offsetTopAndBottom(yOff - this.top)
                scrollTo(0, this.top)
            }
        }
    }

    override fun onOffsetTopAndBottom(newOffset: Int?) {
        syncOffset(newOffset)
    }

    override fun offsetTopAndBottom(offset: Int) {
        super.offsetTopAndBottom(offset)
        syncOffset()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        getChildAt(0)?.apply {
            val my = if (overrideHeight >= 0)
                MeasureSpec.makeMeasureSpec(overrideHeight, MeasureSpec.EXACTLY) else 0
            // This result sets the frame's own size before the second measure caps the child.
            measure(widthMeasureSpec, my)
            this@ScrollProxyFrame.setMeasuredDimension(measuredWidth, measuredHeight)
            when(val parent = this@ScrollProxyFrame.parent) {
                is ArticleViewGroup -> parent.getParentMeasureSpec()
                is ViewGroup -> MeasureSpec.makeMeasureSpec(parent.measuredHeight, MeasureSpec.EXACTLY)
                else -> heightMeasureSpec
            }.also {
                val parentLimit = MeasureSpec.getSize(it)
                // A parent limit above the child's height keeps that height exactly; otherwise the
                // parent spec caps it, so a 2000 px child under an 800 px parent is remeasured
                // against 800.
                measure(widthMeasureSpec, if (parentLimit > measuredHeight) {
                    MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY)
                } else it)
            }
        } ?: super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Layout resets the child's position, so the offset is applied again afterward.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        syncOffset()
    }

    override fun onInitializeAccessibilityNodeInfo(info: AccessibilityNodeInfo?) {
        info?.isScrollable = true
        super.onInitializeAccessibilityNodeInfo(info)
    }
}
