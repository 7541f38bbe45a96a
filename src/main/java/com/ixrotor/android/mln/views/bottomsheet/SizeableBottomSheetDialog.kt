package com.ixrotor.android.mln.views.bottomsheet

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ixrotor.android.mln.views.R

/**
 * This is a bottom sheet dialog that can set the peek height to the measured height of the
 * sheet after its next layout. It also supports size hints for the window width if
 * @dimen/map_preference_bottom_width is defined with a positive value.
 */
class SizeableBottomSheetDialog(
    context: Context,
    theme: Int,
    private val overridePeek: Boolean = true
) : BottomSheetDialog(context, theme) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (overridePeek) {
            // fetch the design bottom sheet
            val view = findViewById<View>(R.id.design_bottom_sheet) ?: error("Unable to find bottom sheet behavior view for dialog")
            view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removed at once so the peek height follows only the first layout, not later
                    // resizes or user drags.
                    view.removeOnLayoutChangeListener(this)
                    val behavior = BottomSheetBehavior.from(view)
                    // The measured height after that layout makes the whole sheet visible when
                    // peeking.
                    behavior.peekHeight = view.measuredHeight
                }
            })
        }

        // Zero or negative width falls back to full window width; height always fills the window.
        val dialogWidth = context.resources.getDimensionPixelSize(R.dimen.map_preference_bottom_width)
        window?.setLayout(
            if (dialogWidth > 0) dialogWidth else WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
    }
}
