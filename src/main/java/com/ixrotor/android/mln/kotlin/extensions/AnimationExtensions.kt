/*
 * Chainable helpers for ObjectAnimator. Each call adds one more listener and returns the same
 * animator, so calls can be chained and several callbacks can stack.
 */
package com.ixrotor.android.mln.kotlin.extensions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator

fun ObjectAnimator.onStart(onStart: (Animator) -> (Unit)) = this.apply {
    addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationStart(anim: Animator) = onStart(anim)
        // A repeating animation fires onStart again on every repeat.
        override fun onAnimationRepeat(anim: Animator) = onStart(anim)
    })
}

fun ObjectAnimator.onStop(onStop: (Animator) -> (Unit)) = this.apply {
    addListener(object : AnimatorListenerAdapter() {
        // Both cancel and normal end run onStop.
        override fun onAnimationCancel(anim: Animator) = onStop(anim)
        override fun onAnimationEnd(anim: Animator) = onStop(anim)
    })
}
