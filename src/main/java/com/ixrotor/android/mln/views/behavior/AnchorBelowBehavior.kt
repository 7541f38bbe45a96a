package com.ixrotor.android.mln.views.behavior

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.IdRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.ixrotor.android.mln.kotlin.extensions.getMargins
import com.ixrotor.android.mln.kotlin.extensions.getTop
import com.ixrotor.android.mln.kotlin.extensions.styledAttributes
import com.ixrotor.android.mln.views.R

/**
 * Translates a [View] to the bottom, center, of another.
 *
 * Uses `app:layout_anchor_below` xml attribute to enable direct use
 * from within the AndroidXml layout file.
 */
class AnchorBelowBehavior @JvmOverloads constructor(
    context: Context? = null,
    attributeSet: AttributeSet? = null
) : CoordinatorLayout.Behavior<View>(context, attributeSet) {

    /** Id of the view to anchor below; stays `R.id.none` unless set from xml */
    @IdRes
    private var anchorId: Int = R.id.none
    private var targetTop: Int = 0
    private var targetLeft: Int = 0

    init {
        if (context != null && attributeSet != null) {
            attributeSet.styledAttributes(context, R.styleable.AnchorBelowBehavior) {
                anchorId = getResourceId(R.styleable.AnchorBelowBehavior_layout_anchor_below, anchorId)
            }
        }
    }

    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        // With anchorId left at R.id.none, only a view with that id can count as a dependency.
        return dependency.id == anchorId
    }

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        // Difference between the anchor's bottom plus the child's top margin and the child's top,
        // e.g. anchor bottom 300, margin 0 and child top 120 give 180; offsetting by it puts the
        // child's top one top margin below the anchor's bottom.
        val diff = dependency.bottom + child.getMargins().getTop() - child.top

        child.offsetTopAndBottom(diff)

        // These values are used by onLayoutChild, so the position survives the next layout pass
        // instead of reverting to the default placement.
        targetTop = dependency.bottom + child.getMargins().getTop()
        // Centres horizontally: a 400px-wide anchor at left 20 and a 100px child give 20 + (400 -
        // 100) / 2 = 170.
        targetLeft = dependency.left + (dependency.measuredWidth - child.measuredWidth) / 2

        // Reports a change only when the child actually moved, so an anchor change with no offset
        // triggers no extra work.
        return diff != 0
    }

    override fun onLayoutChild(parent: CoordinatorLayout, child: View, layoutDirection: Int): Boolean {
        // Before the first onDependentViewChanged both targets are still 0, so the child is laid
        // out at the parent's top-left corner.
        child.layout(targetLeft, targetTop,
                targetLeft + child.measuredWidth, targetTop + child.measuredHeight)
        return true
    }

    companion object {

        @JvmStatic
        fun getBehavior(view: View?): AnchorBelowBehavior? {
            return (view?.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior as? AnchorBelowBehavior
        }
    }
}
