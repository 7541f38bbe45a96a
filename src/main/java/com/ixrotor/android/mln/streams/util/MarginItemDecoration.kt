/*
 * Computes per-item offsets for a RecyclerView from two Spec values, picking which one runs along
 * the list and which across it from the LinearLayoutManager's orientation. getItemOffsets fills
 * the rect and then lets an Augmentor view holder have the last word.
 */
package com.ixrotor.android.mln.streams.util

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt

/**
 * Spaces the items of a linear list from two axis specs (pixels). Along the list's axis the first
 * item gets [Spec.start] before it, the last [Spec.end] after it, and neighbours [Spec.mid] between
 * them (half on each side). Across the axis start and end are the two side margins. A holder that
 * is an [Augmentor] may then edit its margins.
 */
class MarginItemDecoration(private val horizontal: Spec, private val vertical: Spec) : RecyclerView.ItemDecoration() {

    /**
     * The margin before the first item, between items and after the last item of one axis.
     */
    class Spec private constructor(val start: Float, val mid: Float, val end: Float) {
        /**
         * Specs are immutable; each with* call returns a copy with one value changed, starting
         * from newSpec.
         */
        fun withStart(start: Float) = Spec(start, mid, end)
        fun withMid(mid: Float) = Spec(start, mid, end)
        fun withEnd(end: Float) = Spec(start, mid, end)

        companion object {
            @JvmStatic
            fun newSpec(all: Float) = Spec(all, all, all)
        }
    }

    /**
     * A view holder that adjusts the margins given to its view.
     */
    interface Augmentor {
        fun onAugmentMargins(outRect: Rect)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = state.itemCount
        // A layout manager that is not a LinearLayoutManager yields null here, so the list is
        // treated as vertical.
        val horizontalList = (parent.layoutManager as? LinearLayoutManager)?.orientation == RecyclerView.HORIZONTAL
        val main = if (horizontalList) horizontal else vertical
        val cross = if (horizontalList) vertical else horizontal
        // Halving mid leaves neighbours mid apart in total; with mid 9 each side gets 4.5, rounded
        // to 5, so the gap is 10. A single item is both first and last and gets start and end.
        val before = if (position == 0) main.start else main.mid / 2
        val after = if (position == count - 1) main.end else main.mid / 2
        if (horizontalList) {
            outRect.set(before.roundToInt(), cross.start.roundToInt(), after.roundToInt(), cross.end.roundToInt())
        } else {
            outRect.set(cross.start.roundToInt(), before.roundToInt(), cross.end.roundToInt(), after.roundToInt())
        }
        (parent.getChildViewHolder(view) as? Augmentor)?.onAugmentMargins(outRect)
    }
}
