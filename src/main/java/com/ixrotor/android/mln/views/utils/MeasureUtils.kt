package com.ixrotor.android.mln.views.utils

import android.view.View
import com.ixrotor.android.mln.kotlin.extensions.Measure
import com.ixrotor.android.mln.kotlin.extensions.height
import com.ixrotor.android.mln.kotlin.extensions.margins
import com.ixrotor.android.mln.kotlin.extensions.width

/**
 * Measuring helpers for custom view groups.
 */
object MeasureUtils {

    /**
     * The size to report for a wanted size under a measure spec (see [Measure.clamp]): EXACTLY
     * forces the spec size, AT_MOST caps the wanted size, UNSPECIFIED keeps it.
     */
    @JvmStatic
    fun clampToSpec(size: Int, spec: Int): Int = Measure.clamp(spec, size)

    /** Left plus right margin; 0 without margin layout params. */
    @JvmStatic
    fun getMarginWidth(v: View): Int = v.margins.width

    /** Top plus bottom margin; 0 without margin layout params. */
    @JvmStatic
    fun getMarginHeight(v: View): Int = v.margins.height
}
