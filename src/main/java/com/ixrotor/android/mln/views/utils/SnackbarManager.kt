/*
 * Wraps a Material Snackbar so callers set its text and then flip a single flag; an observable
 * delegate compares that flag with the snackbar's own shown-or-queued state and calls show or
 * dismiss only when the two differ.
 */
package com.ixrotor.android.mln.views.utils

import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar
import kotlin.properties.Delegates

/**
 * Snackbar wrapper that manages pending and dismissed states.
 */
class SnackbarManager(val snackbar: Snackbar) {
    // Automatically updates the displayed state when this changes
    private var showing: Boolean by Delegates.observable(snackbar.isShownOrQueued) { _, _, value ->
        if (value != snackbar.isShownOrQueued) {
            // The check reads the snackbar's live state, not the old flag value, so if the
            // snackbar dismissed itself while the flag stayed true, the next show call still shows
            // it again.
            if (value) {
                snackbar.show()
            } else {
                snackbar.dismiss()
            }
        }
    }

    fun show(message: String) {
        snackbar.setText(message)
        showing = true
    }

    fun show(message: CharSequence) {
        snackbar.setText(message)
        showing = true
    }

    fun show(@StringRes messageId: Int) {
        snackbar.setText(messageId)
        showing = true
    }

    fun dismiss() {
        showing = false
    }
}
