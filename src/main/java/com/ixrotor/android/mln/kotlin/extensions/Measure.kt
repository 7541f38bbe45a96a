/*
 * Helpers for the packed MeasureSpec ints used in View measuring. They read the size and mode,
 * rebuild a spec with a new size or mode, grow or shrink the size, and clamp a desired size to the
 * spec. spec() runs a block with Measure as its receiver, so these calls read unqualified.
 */
package com.ixrotor.android.mln.kotlin.extensions

import android.view.View.MeasureSpec
import kotlin.math.min

object Measure {

    inline fun spec(spec: Int, body: Measure.(spec: Int) -> Int) = body(spec)

    /**
     * A size or mode left null is copied from the input spec.
     */
    fun newSpec(
        spec: Int,
        size: Int? = null,
        mode: Int? = null
    ) = MeasureSpec.makeMeasureSpec(size ?: getSize(spec), mode ?: getMode(spec))

    fun getSize(spec: Int) = MeasureSpec.getSize(spec)

    fun getMode(spec: Int) = MeasureSpec.getMode(spec)

    /**
     * Keeps the mode and adds to the size. shrink does the same but subtracts.
     */
    inline fun grow(spec: Int, size: Int) = newSpec(spec, getSize(spec) + size)

    inline fun shrink(spec: Int, size: Int) = newSpec(spec, getSize(spec) - size)

    /**
     * Fits a desired size to the spec. For example, with desired 150, AT_MOST 100 gives 100,
     * EXACTLY 100 gives 100, and UNSPECIFIED gives 150.
     */
    inline fun clamp(spec: Int, size: Int): Int {
        return when (getMode(spec)) {
            MeasureSpec.UNSPECIFIED -> size
            MeasureSpec.EXACTLY -> getSize(spec)
            MeasureSpec.AT_MOST -> min(getSize(spec), size)
            else -> size
        }
    }
}
