/*
 * Picks random ad segments once per manager: an NcAb segment from a random number in 0..99, and an
 * Adomik segment whose name is redrawn on every read. Each one is included only when its flag is
 * set.
 */
package com.obdaro.android.mln.ads.mediation

import androidx.annotation.VisibleForTesting

class SegmentationManager(enableNcAbSegment: Boolean, enableAdomik: Boolean) {

  sealed class Segment private constructor(val key: String) {

    class Adomik() : Segment("ad_group") {
      companion object {
        private val ADOMIK_OPT = "ad_opt"
        private val ADOMIK_EX = "ad_ex"
        private val ADOMIK_BC = "ad_bc"
      }

      val segment: String
        get() {
          return computeSegmentName(Math.random())
        }

      @VisibleForTesting
      internal fun computeSegmentName(value: Double): String {
        // For example, 0.05 gives "ad_ex5", 0.095 gives "ad_bc" and 0.5 gives "ad_opt"; the ex
        // range can only produce suffixes 0 to 8.
        return if (value < 0.09) {
          ADOMIK_EX + Math.floor(100 * value).toInt()
        } else if (value < 0.1) {
          ADOMIK_BC
        } else {
          ADOMIK_OPT
        }
      }
    }

    class NcAb(stableId: Int) : Segment("nc_ab_seg") {
      companion object {
        private val NC_AB_SEG = "seg0"
        private val NC_AB_SEG_NONE = "seg_none"
      }

      val segment: String by lazy {
        // Only ids 0 to 9 get "seg0" followed by the digit, so 7 gives "seg07". Because the
        // manager draws from 0..99, nine draws in ten give "seg_none".
        if (stableId in 0..9) NC_AB_SEG + stableId.toString() else NC_AB_SEG_NONE
      }
    }

    val value: String
      get() = when (this) {
        is NcAb -> this.segment
        is Adomik -> this.segment
      }
  }

  /**
   * Lazy, so the draw happens once on first access and the list stays fixed after that; the list
   * is empty when both flags are off.
   */
  val segments: List<Segment> by lazy {
    listOfNotNull(
        if (enableNcAbSegment) Segment.NcAb((Math.random() * 100).toInt()) else null,
        if (enableAdomik) Segment.Adomik() else null)
  }
}
