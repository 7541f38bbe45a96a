/*
 * Shows and hides a view with a 250 ms scale animation, started whenever the visibility property
 * changes value. Showing scales from 0.5 to 1 with overshoot and makes the view visible as the
 * animation starts. Hiding scales from 1 to 0.5 with anticipation and applies GONE or INVISIBLE
 * only at the end. The single animator field holds the running animation, so each change cancels
 * the previous one first.
 */
package com.obdaro.android.tools.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AnticipateInterpolator
import android.view.animation.OvershootInterpolator
import kotlin.properties.Delegates

/**
 * Animates visibility changes of a view by scaling it.
 * @param view view to scale
 */
class ScaleVisibilityAnimator(val view: View) {
    private var animator: ValueAnimator? = null

    /**
     * Starts from the view's visibility at construction, and compares against the last value set
     * here, not the view's live state.
     */
    var visibility by Delegates.observable(view.visibility) { _, oldValue, newValue ->
        if(oldValue != newValue) {
            doAnimation(newValue)
        }
    }

    internal fun doAnimation(newVisibility : Int) {
        // Cancelling calls the old end listener, so an interrupted hide still applies its hidden
        // state before a new show sets VISIBLE again.
        animator?.cancel()

        animator =
            if(newVisibility == View.VISIBLE)
            ValueAnimator.ofFloat(.5f, 1f).apply {
                interpolator= OvershootInterpolator()
            }
            else
                ValueAnimator.ofFloat(1f, .5f).apply {
                    interpolator = AnticipateInterpolator()

                }

        animator?.addListener(object: AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                if(newVisibility == View.VISIBLE)
                    view.visibility = View.VISIBLE
            }
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // GONE or INVISIBLE is applied once the shrink has finished.
                if(newVisibility != View.VISIBLE)
                    view.visibility = newVisibility
            }
        })
        // The same value goes to both axes, so the view keeps its proportions.
        animator?.addUpdateListener {
            val v = it.animatedValue as Float
            view.scaleX = v
            view.scaleY = v
        }
        animator?.setDuration(250)
        animator?.start()
    }
}
