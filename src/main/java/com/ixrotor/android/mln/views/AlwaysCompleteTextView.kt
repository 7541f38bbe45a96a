/*
 * Overrides two hooks of AutoCompleteTextView: the filter threshold and focus handling.
 */
package com.ixrotor.android.mln.views

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatAutoCompleteTextView

/**
 * An AutoCompleteTextView that filters at any text length, so its drop-down also shows for empty
 * text, and shows it again when the field gains focus.
 */
class AlwaysCompleteTextView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : AppCompatAutoCompleteTextView(context, attributeSet) {

    /**
     * Returning true lifts the threshold, so even zero typed characters are filtered.
     */
    override fun enoughToFilter(): Boolean = true

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        // Filtering needs an adapter, and without a window token the drop-down popup cannot be
        // shown.
        if (focused && adapter != null && windowToken != null) {
            performFiltering(text, 0)
            showDropDown()
        }
    }
}
