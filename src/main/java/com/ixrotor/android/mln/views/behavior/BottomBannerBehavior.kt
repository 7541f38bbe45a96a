package com.ixrotor.android.mln.views.behavior

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.views.R

class BottomBannerBehavior(context: Context, attrSet: AttributeSet) : CoordinatorLayout.Behavior<View>(context, attrSet) {

    /* Overridden methods
    ================================================================================*/

    override fun onLayoutChild(parent: CoordinatorLayout, child: View, layoutDirection: Int): Boolean {
        setChild(child)
        return false
    }

    override fun onStartNestedScroll(
            coordinatorLayout: CoordinatorLayout,
            child: View,
            directTargetChild: View,
            target: View,
            axes: Int,
            type: Int
    ): Boolean {

        setChild(child)
        scrollViewRef = directTargetChild
        return true
    }

    override fun onNestedPreScroll(
            coordinatorLayout: CoordinatorLayout,
            child: View,
            target: View,
            dx: Int,
            dy: Int,
            consumed: IntArray,
            type: Int
    ) {
        // Dodging is rechecked on every pre-scroll, but the banner is only re-animated when the
        // state flips.
        val wasDodging = isDodging
        checkForDodgeView(target)
        if (wasDodging != isDodging) syncBannerVisibility(true)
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
        /** Reset the banner layout upon scroll */
        if (dyUnconsumed != 0 && isDirty) {
            // Cleared first so that one unconsumed scroll requests exactly one layout per show.
            isDirty = false
            child.requestLayout()
        }
    }

    /* public methods
    ================================================================================*/

    /**
     * Whether or not the banner is _currently_ showing. Get/inquire.
     */
    val isBannerVisible get() = isShowing && !(isDodging)

    /**
     * Whether or not banner should be showing; show/hide.
     */
    fun setShowing(showing: Boolean) {
        isShowing = showing

        // Hiding needs no dodge check, since the banner is hidden either way.
        if (isShowing) (childRef?.parent as? View)?.let { checkForDodgeView(it) }

        syncBannerVisibility(true)
    }

    /**
     * Checks again whether a dodge view is visible under the child's parent and syncs the
     * banner's visibility with the result.
     */
    @Suppress("unused")
    fun recheckDodging(animate: Boolean = true) {
        (childRef?.parent as? View)?.let { checkForDodgeView(it) }
        syncBannerVisibility(animate)
    }

    /**
     * Sets [isDodging] when a view tagged with the dodge tag is visible on screen.
     */
    private fun checkForDodgeView(parent: View) {
        // a tagged view may exist without being visible on screen
        val dodgeView = parent.findViewWithTag<View>(dodgeTag)

        // getGlobalVisibleRect is false when the tagged view is off screen or clipped away, so
        // only an on-screen view makes the banner dodge.
        isDodging = dodgeView?.getGlobalVisibleRect(this@BottomBannerBehavior.rect)
                ?: false
    }

    /* Private methods
    ================================================================================*/

    /* instance fields -------------------------------------*/
    @Suppress("unused")
    private var childRef: View? by WeakRef()
    @Suppress("unused")
    private var scrollViewRef: View? by WeakRef()

    /** Receives the visible rect of the dodge view */
    private val rect = Rect()
    /**
     * Tag that marks views the banner should dodge
     */
    private val dodgeTag = context.getDodgeTag()
    /**
     * Set once the banner is shown; the next unconsumed vertical scroll then requests a layout
     * of the child.
     */
    private var isDirty = false
    private var hideAnimator: ObjectAnimator? = null
    private var lastVisibility = true
    var isDodging = false
        private set
    /**
     * Runs on each layout and each nested scroll start; only a different child resets the state.
     */
    private fun setChild(child: View?) {
        if (childRef != child) {
            childRef = child
            // The state is reset to visible, so a hidden banner makes the following sync snap the
            // new child off screen without animating.
            lastVisibility = true
            (child?.parent as? View)?.let { checkForDodgeView(it) }
            syncBannerVisibility(false)
        }
    }

    private var isShowing = false

    private fun syncBannerVisibility(animate: Boolean) {
        childRef?.let { child ->
            if (lastVisibility != isBannerVisible) {
                lastVisibility = isBannerVisible
                val duration = 250L
                val start: Float
                val end: Float
                val interp: Interpolator
                if (isBannerVisible) {
                    // Showing slides in from a translation of one full height to 0; hiding slides
                    // out from 0 to that height.
                    start = child.measuredHeight.toFloat()
                    end = 0f
                    interp = DecelerateInterpolator()
                } else {
                    start = 0f
                    end = child.measuredHeight.toFloat()
                    interp = AccelerateInterpolator()
                }

                if (!animate) {
                    hideAnimator?.cancel()
                    child.translationY = end
                } else if (hideAnimator != null && hideAnimator!!.isRunning) {
                    // A running animation is reversed rather than replaced, so the banner turns
                    // back from its current position instead of jumping.
                    hideAnimator?.reverse()
                } else {
                    hideAnimator = ObjectAnimator.ofFloat(child, "translationY", start, end).apply {
                        setDuration(duration)
                        interpolator = interp
                    }.run {
                        start()
                        this
                    }
                }

                // Layout is deferred while showing, because requesting it during the slide-in
                // would disturb the animation; onNestedScroll requests it later.
                if (isBannerVisible) {
                    // wait until we are really NOT MOVING to set need layout
                    isDirty = true
                } else {
                    child.requestLayout()
                }

                if (child is OnShowingListener) {
                    child.onShowing(this@BottomBannerBehavior, isBannerVisible)
                }
            }
        }
    }

    /* static methods
    ================================================================================*/

    companion object {
        private fun Context.getDodgeTag(): String {
            return getString(R.string.bottom_banner_behavior_dodge_me)
        }

        @JvmStatic
        fun getBehavior(view: View?): BottomBannerBehavior? {
            val layoutParams = view?.layoutParams as? CoordinatorLayout.LayoutParams
            return layoutParams?.behavior as? BottomBannerBehavior
        }

        /**
         * Tags [view] as a view the banner dodges.
         *
         * @param view the view to tag
         * @return the view's previous tag
         */
        @JvmStatic
        fun dodgeThisView(view: View): Any? {
            val oldTag: Any? = view.tag
            // The dodge tag replaces any existing tag on the view; callers can restore it from the
            // returned value.
            view.tag = view.context.getDodgeTag()
            return oldTag
        }
    }

    interface OnShowingListener {
        /**
         * Callback to indicate banner is animating into or out of view.
         *
         * @param behavior reference to the caller
         * @param isShowing whether the banner is visible.
         */
        fun onShowing(behavior: BottomBannerBehavior, isShowing: Boolean)
    }
}
