/*
 * Slides a floating banner ad in from just outside the parent's top or bottom padded edge. It
 * slides the ad back out when the ad should hide or when a view tagged to be dodged is visible on
 * screen. Layout parks the ad off-screen, and syncVisibility runs on each layout and each nested
 * pre-scroll. syncVisibility decides whether the ad is showing, tells a Control implementation,
 * and drives one shared animator whose update listener sets translationY. The last synced child
 * and its showing state are kept between calls, and contentInset exposes the space the shown ad
 * covers so content behaviors can pad around it.
 */
package com.ixrotor.android.mln.views.behavior

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import androidx.annotation.Px
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.kotlin.extensions.dp
import com.ixrotor.android.mln.views.FloatingBannerAdView
import com.ixrotor.android.mln.views.R

class FloatingAdBehavior(context: Context) :
    CoordinatorLayout.Behavior<FloatingBannerAdView>() {

    /**
     * Ad views implementing this decide their own visibility through shouldShow and are told each
     * time the computed showing state changes; a visible dodge view still hides them.
     */
    interface Control : CoordinatorLayout.AttachedBehavior {
        val shouldShow: Boolean

        fun onShowingChanged(isShowing: Boolean)
    }

    /**
     * Chooses the edge: true parks the ad above the top and slides it down, false parks it below
     * the bottom and slides it up.
     */
    var atTop = false

    @get:Px
    var floatMargin = context.dp(7)
    /**
     * Space the shown ad covers, margin plus measured height, e.g. 14 + 50 = 64 px; null while it
     * is hidden, its state is undecided, no child is held, or it has not been measured.
     */
    val contentInset: Int?
        @Px get() = childRef?.takeIf { isChildShowing == true && it.measuredHeight != 0 }
            ?.let { floatMargin + it.measuredHeight }

    /**
     * One 0-to-1 animator serves both directions: start plays the ad in and reverse plays it out,
     * so the animated fraction always maps to how far the ad has moved.
     */
    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = context.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
        interpolator = DecelerateInterpolator()
        addUpdateListener(::updateChildAnimation)
    }
    private val bounds = Rect()
    private val cursor = Rect()
    /**
     * Picks out views whose dodge tag is true; the first of them visible on screen makes the ad
     * hide.
     */
    private val traversal = ViewTraversal(
        onVisitLogicalChild = { view -> view.getTag(R.id.floating_ad_behavior_dodge) == true },
        withLimit = false,
        withSlidingPane = true,
    )

    /**
     * null means not yet decided for the current child, so the next sync always counts as a
     * change.
     */
    private var isChildShowing: Boolean? = null
    private var childRef by WeakRef<View>(null)

    var isDodging = false
    private set

    override fun onLayoutChild(
        parent: CoordinatorLayout,
        child: FloatingBannerAdView,
        layoutDirection: Int,
    ): Boolean {
        // Syncing before placing keeps isDodging and the animation current on every layout pass.
        this.syncVisibility(child)
        val gravity = if (atTop) Gravity.TOP else Gravity.BOTTOM
        bounds.set(
            parent.paddingLeft,
            parent.paddingTop,
            parent.measuredWidth - parent.paddingRight,
            parent.measuredHeight - parent.paddingBottom,
        )
        // A negative inset grows the bounds by the ad's height at both ends, so gravity places the
        // ad fully outside the padded area: with a parent height of 1000, no padding and a 50 px
        // ad at the bottom, the bounds run -50..1050 and the ad lands at 1000..1050.
        bounds.inset(0, -child.measuredHeight)
        Gravity.apply(gravity or Gravity.CENTER_HORIZONTAL, child.measuredWidth, child.measuredHeight, bounds, cursor)
        child.layout(cursor.left, cursor.top, cursor.right, cursor.bottom)

        return true
    }

    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: FloatingBannerAdView,
        directTargetChild: View,
        target: View,
        axes: Int,
        type: Int,
    ): Boolean {
        // Accepting every nested scroll makes onNestedPreScroll run on each scroll step, where
        // visibility is re-checked as dodge views scroll in or out.
        return true
    }

    override fun onNestedPreScroll(
        coordinatorLayout: CoordinatorLayout,
        child: FloatingBannerAdView,
        target: View,
        dx: Int,
        dy: Int,
        consumed: IntArray,
        type: Int,
    ) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type)
        this.syncVisibility(child)
    }

    private fun syncVisibility(child: View) {
        // A different view resets the known state and stops any animation tied to the old one.
        if (child != this.childRef) {
            this.isChildShowing = null
            this.childRef = child
            this.animator.cancel()
        }

        val parent = child.parent as? ViewGroup
        // getGlobalVisibleRect writes into cursor, which serves only as scratch here and is
        // overwritten again by the next layout.
        val dodge = parent?.let { this.traversal.forRoot(it) }
            ?.toList()
            ?.firstOrNull { it.getGlobalVisibleRect(cursor) }

        this.isDodging = dodge != null

        // A Control decides for itself whether it should show; other views fall back to their visibility.
        val controller = child as? Control
        val shouldShow = controller?.shouldShow ?: (child.visibility == View.VISIBLE)
        val isShowing = !this.isDodging && shouldShow
        // isChildShowing starts as null, so the first sync after a new child always fires
        // onShowingChanged, even when the ad is hidden; an ad not yet moved on-screen is not animated.
        if (this.isChildShowing != isShowing) {
            this.isChildShowing = isShowing
            controller?.onShowingChanged(isShowing)
            // Reversing a running animation turns it around from its current point instead of
            // jumping; a hide while the ad still rests off-screen (translationY 0) needs no
            // animation.
            if (animator.isRunning) {
                animator.reverse()
            } else if (isShowing) {
                animator.start()
            } else if (child.translationY != 0f) {
                animator.reverse()
            }
        }
    }

    private fun updateChildAnimation(animator: ValueAnimator) {
        val child = childRef
        // With no view to move, the animation is stopped.
        if (child == null) {
            animator.cancel()
            return
        }

        // With a 14 px margin and a 50 px ad at the bottom, distance is 64, so at fraction 0.5
        // translationY is -32 and at 1 the ad sits 14 px above the bottom padding edge.
        val distance = (floatMargin + child.measuredHeight).toFloat()
        val destination = if (atTop) distance else -distance
        val elapsed = animator.animatedValue as Float
        child.translationY = destination * elapsed
    }

    companion object {
        @JvmStatic
        fun getBehavior(view: View?): FloatingAdBehavior? {
            // Returns null unless the view's layout params are CoordinatorLayout params carrying
            // this behavior.
            return (view?.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior as? FloatingAdBehavior
        }

        @JvmStatic
        fun dodgeThisView(view: View, shouldDodge: Boolean = true) {
            view.setTag(R.id.floating_ad_behavior_dodge, shouldDodge)
            view.requestLayout()
        }

        @JvmStatic
        fun refreshVisibility(view: View) {
            // Expects the ad view itself; any other view carries no such behavior, and the call
            // does nothing.
            val behavior = getBehavior(view)
            behavior?.syncVisibility(view)
        }
    }
}
