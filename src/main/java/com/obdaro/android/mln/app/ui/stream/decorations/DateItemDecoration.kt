/*
 * Adds vertical spacing around date header rows in a RecyclerView. getItemOffsets asks
 * shouldDecorate whether a row's view holder is a DateTopperViewHolder. Only those rows get
 * offsets from two dimension resources; every other row keeps the default offsets from super.
 */
package com.obdaro.android.mln.app.ui.stream.decorations

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.ui.stream.pushtopic.DateTopperViewHolder
import kotlin.math.roundToInt

class DateItemDecoration : RecyclerView.ItemDecoration() {
    private fun shouldDecorate(view: View, parent: RecyclerView): Boolean {
        return parent.getChildViewHolder(view) is DateTopperViewHolder
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        if (shouldDecorate(view, parent)) {
            val dateTopperTop = view.context.resources.getDimension(R.dimen.date_topper_top)
            val dateTopperBottom =
                view.context.resources.getDimension(R.dimen.date_topper_bottom)
            // The row at adapter position 0 uses the bottom dimension for its top gap as well. A
            // row with no adapter position (-1) takes the else branch.
            if (parent.getChildAdapterPosition(view) == 0) {
                // The indexed set becomes Rect.set(0, top, 0, bottom), so these rows get no
                // horizontal offset.
                outRect[0, dateTopperBottom.roundToInt(), 0] =
                    dateTopperBottom.roundToInt()
            } else {
                outRect[0, dateTopperTop.roundToInt(), 0] =
                    dateTopperBottom.roundToInt()
            }
        } else {
            super.getItemOffsets(outRect, view, parent, state)
        }
    }
}
