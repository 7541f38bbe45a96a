/*
 * An auto-complete text box that filters at every text length and gives an optional listener the
 * first chance at the back key, before the input method sees it. When the listener returns true
 * the key is consumed; otherwise normal key handling runs.
 */
package com.obdaro.android.mln.weather.search

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatAutoCompleteTextView

/**
 * The weather location search box. It offers suggestions even when empty (the default channels),
 * and lets its owner take the back key while the keyboard is up, so back closes the search.
 */
class WeatherSearchCompleteView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : AppCompatAutoCompleteTextView(context, attributeSet) {

    interface OnBackListener {
        /** Returns true when the back key was used. */
        fun onBackPressed(): Boolean
    }

    /**
     * Null by default, and then back keys are never intercepted.
     */
    private var onBackListener: OnBackListener? = null

    fun setOnBackListener(listener: OnBackListener?) {
        onBackListener = listener
    }

    /**
     * Returning true for every length filters the adapter even at zero characters, so suggestions
     * appear before anything is typed.
     */
    override fun enoughToFilter(): Boolean = true

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // Only ACTION_UP is offered to the listener, so it runs once per press; the matching down
        // event always goes on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP
                && onBackListener?.onBackPressed() == true) {
            return true
        }
        return super.onKeyPreIme(keyCode, event)
    }
}
