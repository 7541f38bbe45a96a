/*
 * Pads a scrolling view so its content is not covered by a floating ad run by FloatingAdBehavior,
 * and otherwise behaves as the app bar scrolling behavior. A view with that behavior becomes a
 * layout dependency. On each dependency check, layout, change and removal, the ad's atTop and
 * contentInset are turned into a top or bottom padding. Views under the scrolling view tagged
 * through enableInset receive the padding through their own InsetApplier. When none are found, the
 * scrolling view itself takes the padding through the default applier.
 */
package com.ixrotor.android.mln.views.behavior

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Px
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.kotlin.extensions.padding
import com.ixrotor.android.mln.views.R

/**
 * Should be used on the scrolling view, so as to allow
 * the scroller to scroll correctly flush with the entire
 * screen.
 */
@Suppress("unused")
class FloatingAwareBehavior : AppBarLayout.ScrollingViewBehavior {
    /**
     * Receives the padding for one target view; insetEnabled is false when there is no ad or it is
     * not showing, and top and bottom are then both 0.
     */
    fun interface InsetApplier {
        fun onApplyInset(view: View, insetEnabled: Boolean, @Px top: Int, @Px bottom: Int)
    }

    @Px
    private val padRect = Rect()
    /**
     * Last ad view found as a dependency, reused by onLayoutChild, which gets no dependency
     * argument.
     */
    private var dependency by WeakRef<View>(null)

    /**
     * Selects views carrying any inset-target tag; the tag holds the applier to use.
     */
    private val traversal = ViewTraversal(
        onVisitLogicalChild = { view -> view.getTag(R.id.floating_aware_inset_target) != null },
        withLimit = false,
        withSlidingPane = true,
    )

    constructor() : super()

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        // Only ad views become dependencies here; other views are left to the app bar logic.
        // Padding is applied at once, so the content is already inset on the first layout.
        return FloatingAdBehavior.getBehavior(dependency)?.let {
            this.dependency = dependency
            this.applyInset(child, dependency)
            true
        } ?: super.layoutDependsOn(parent, child, dependency)
    }

    override fun onLayoutChild(parent: CoordinatorLayout, child: View, layoutDirection: Int): Boolean {
        this.applyInset(child, this.dependency)

        return super.onLayoutChild(parent, child, layoutDirection)
    }

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        this.applyInset(child, dependency)

        return super.onDependentViewChanged(parent, child, dependency)
    }

    override fun onDependentViewRemoved(parent: CoordinatorLayout, child: View, dependency: View) {
        super.onDependentViewRemoved(parent, child, dependency)

        // With no dependency both paddings become 0 and insetEnabled is false, which clears the
        // earlier inset.
        this.applyInset(child, null)
    }

    private fun applyInset(child: View, dependency: View?) {
        val floating = FloatingAdBehavior.getBehavior(dependency)
        val inset = floating?.contentInset
        // Only the edge where the ad floats is padded: a bottom ad with inset 64 gives top 0 and
        // bottom 64, and a hidden ad gives a null inset and 0 on both.
        val padTop = if (floating?.atTop == true) (inset ?: 0) else 0
        val padBottom = if (floating?.atTop != true) (inset ?: 0) else 0

        // takeIf turns an empty result into null, so the fallback pads the scrolling view itself.
        val children = this.traversal.forRoot(child).toList().takeIf { it.isNotEmpty() } ?: listOf(child)
        children.forEach { grandchild ->
            val applier = grandchild.getTag(R.id.floating_aware_inset_target) as? InsetApplier ?: DEFAULT_APPLIER
            applier.onApplyInset(grandchild, floating != null && inset != null, padTop, padBottom)
        }
    }

    companion object {
        /**
         * Pads the view and, while an inset is active, turns off clipToPadding on a ViewGroup, so
         * content scrolls under the ad area and still reaches the edge.
         */
        @JvmField
        val DEFAULT_APPLIER = InsetApplier { view, enable, top, bottom ->
            view.padding(bottom = bottom, top = top)
            (view as? ViewGroup)?.clipToPadding = !enable
        }

        /**
         * Pads only and leaves clipToPadding as it is.
         */
        val PAD_NO_CLIP = InsetApplier { view, _, top, bottom ->
            view.padding(bottom = bottom, top = top)
        }

        @JvmStatic
        fun enableInset(view: View) = enableInset(view, null)

        @JvmStatic
        fun enableInset(view: View, applier: InsetApplier?) {
            view.setTag(R.id.floating_aware_inset_target, applier ?: DEFAULT_APPLIER)
        }
    }
}
