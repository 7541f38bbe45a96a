package com.ixrotor.android.mln.views.utils

import android.graphics.drawable.GradientDrawable
import android.transition.Fade
import android.transition.TransitionManager
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import com.ixrotor.android.mln.kotlin.extensions.bindOrHide
import com.ixrotor.android.mln.kotlin.extensions.postClosure
import com.ixrotor.android.mln.views.behavior.InsetBehavior
import com.ixrotor.android.mln.views.databinding.FloatingSnackbarBinding

/**
 * Utility class for showing floating headers over screen content.
 */
class FloatingSnackbar(view: View, val duration: Long, cta: View.OnClickListener?) {
    /**
     * The same click listener is set on the whole banner and on its call-to-action button.
     */
    private val binding: FloatingSnackbarBinding

    private var hideTimer: Runnable? = null

    init {
        binding = FloatingSnackbarBinding.bind(view)

        binding.root.setOnClickListener(cta)
        binding.callToAction.setOnClickListener(cta)
    }

    fun setColor(@ColorInt appTintColor: Int) {
        binding.floatingSnackbarTopDivider.setBackgroundColor(appTintColor)
        (binding.callToAction.background as GradientDrawable).setColor(appTintColor)
    }

    fun show(message: CharSequence, cta: CharSequence? = null) {
        binding.message.text = message
        binding.callToAction.bindOrHide(cta, true) { text = it }
        // The transition must start before the visibility change so the change is animated as a
        // fade.
        startTransition()
        binding.root.visibility = View.VISIBLE

        // If we hide on a timeout, remove the timer if any and set it.
        hideTimer?.let { binding.root.removeCallbacks(it) }

        // A duration of zero or less keeps the banner up until hide is called.
        if (duration > LENGTH_PERSISTENT) {
            hideTimer = binding.root.postClosure(duration) { hide() } // Post runnable to hide banner.
        }

        // Set behavior to hide when collapsing header overlaps this snackbar.
        InsetBehavior.getBehavior(binding.root)?.onContentOverlap = InsetBehavior.Listener { onOverlap(it) }
    }

    fun hide() {
        // Stop listening on header overlap.
        InsetBehavior.getBehavior(binding.root)?.onContentOverlap = null

        hideTimer?.let { binding.root.removeCallbacks(it) } // Remove pending runnables.
        hideTimer = null
        startTransition()
        // INVISIBLE keeps the banner's layout space, so content around it does not shift.
        binding.root.visibility = View.INVISIBLE
    }

    private fun onOverlap(isOverlapping: Boolean) {
        startTransition()
        binding.root.visibility = if (isOverlapping) // Hide if scrolling header is hiding this snackbar.
            View.INVISIBLE
        else
            View.VISIBLE
    }

    /** Helper function to start the [Transition] on the parent view. */
    private fun startTransition() = (binding.root.parent as? ViewGroup)?.let {
        val transition = Fade().apply { duration = 250 }
        TransitionManager.beginDelayedTransition(it, transition)
    }

    companion object {
        /**
         * Any duration at or below this value disables the auto-hide timer.
         */
        const val LENGTH_PERSISTENT = 0L
        const val LENGTH_SHORT = 4000L
        const val LENGTH_LONG = 8000L
    }
}
