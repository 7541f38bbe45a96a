package com.ixrotor.android.mln.views.behavior

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.ixrotor.android.mln.kotlin.extensions.bottom
import com.ixrotor.android.mln.kotlin.extensions.margins
import com.ixrotor.android.mln.kotlin.extensions.styledAttributes
import com.ixrotor.android.mln.kotlin.extensions.top
import com.ixrotor.android.mln.views.R
import kotlin.properties.Delegates

/**
 * Pulls a view that is aligned to the top / bottom of the screen into the content
 * insetting the scroll view, but letting the top view draw over the scrolling content.
 */
class InsetBehavior @JvmOverloads constructor(context: Context? = null, attributeSet: AttributeSet? = null) :
    CoordinatorLayout.Behavior<View>(context, attributeSet) {

    var onContentOverlap: Listener? = null

    /**
     * With no behavior_anchor attribute, layoutDependsOn matches only a view whose id is
     * R.id.none.
     */
    private var anchorId: Int = R.id.none
    private var anchorBelow: Boolean = false

    // Whether the content currently scrolls under the child; changes are reported to onContentOverlap.
    private var contentOverlaps: Boolean by Delegates.observable(false) { _, old, new ->
        if (old != new) {
            onContentOverlap?.run(new)
        }
    }

    private var targetTop: Int = 0

    init {
        // Programmatic construction skips attributes, leaving no anchor and anchorBelow false.
        if (context != null && attributeSet != null) {
            attributeSet.styledAttributes(
                context,
                R.styleable.InsetBehavior
            ) {
                anchorId = getResourceId(R.styleable.InsetBehavior_behavior_anchor, anchorId)
                anchorBelow = getBoolean(R.styleable.InsetBehavior_behavior_below, anchorBelow)
            }
        }
    }

    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        return dependency.id == anchorId
    }

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        targetTop = if (anchorBelow) {
            dependency.bottom + child.margins.top
        } else {
            // Places the child's bottom margin above the anchor's current top, counting its
            // translationY, so the child follows an anchor animated by translation; e.g. top 800,
            // translationY 40, height 100, margin 8 gives 732.
            dependency.top + dependency.translationY.toInt() - child.measuredHeight - child.margins.bottom
        }

        // move the view into place as close to the anchor animation as possible, layout will
        // happen after this.
        child.offsetTopAndBottom(targetTop - child.top)

        return true
    }

    /**
     * Lays the child at targetTop from the last dependency change, keeping its left edge; before
     * any change targetTop is 0, the parent's top.
     */
    override fun onLayoutChild(parent: CoordinatorLayout, child: View, layoutDirection: Int): Boolean {
        child.layout(
            child.left, targetTop,
            child.left + child.measuredWidth, targetTop + child.measuredHeight
        )
        // Returning true stops CoordinatorLayout from laying out the child itself.
        return true
    }

    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: View,
        directTargetChild: View,
        target: View,
        axes: Int,
        type: Int
    ): Boolean {
        // Accepts every nested scroll on any axis so onNestedScroll always sees the unconsumed
        // delta.
        return true
    }

    override fun onNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: View,
        target: View,
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        type: Int,
        consumed: IntArray
    ) {
        // content overlaps when unconsumed scroll runs towards the anchored side.
        contentOverlaps = if (anchorBelow) {
            // Negative unconsumed dy means the content was pulled past its start, towards a child
            // anchored below.
            dyUnconsumed < 0
        } else {
            dyUnconsumed > 0
        }
    }

    companion object {
        /**
         * Returns null when the view is null, not in a CoordinatorLayout, or uses another
         * behavior.
         */
        @JvmStatic
        fun getBehavior(view: View?): InsetBehavior? =
            ((view?.layoutParams) as? CoordinatorLayout.LayoutParams)?.behavior as? InsetBehavior
    }

    fun interface Listener {
        fun run(isOverlapping: Boolean)
    }
}
