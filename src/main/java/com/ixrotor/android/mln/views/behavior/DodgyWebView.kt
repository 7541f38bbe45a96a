package com.ixrotor.android.mln.views.behavior

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import kotlin.properties.Delegates

/**
 * A [WebView] that tells [FloatingAdBehavior] to dodge it while it is over-scrolled past its
 * bottom edge.
 */
class DodgyWebView @JvmOverloads constructor(
        context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0
) : WebView(context, attributeSet, defStyle) {

    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
        // Dodging applies only while clamped at the bottom; clamping at the top has scrollY 0.
        dodge = clampedY && scrollY > 0
    }

    /** Passed on to [FloatingAdBehavior.dodgeThisView] whenever it changes */
    private var dodge: Boolean by Delegates.observable(false) { _, old, new ->
        when {
            // Skips the call when the value did not change, so repeated over-scroll events do not
            // notify FloatingAdBehavior again.
            new == old -> Unit
            else -> FloatingAdBehavior.dodgeThisView(this, new)
        }
    }
}
