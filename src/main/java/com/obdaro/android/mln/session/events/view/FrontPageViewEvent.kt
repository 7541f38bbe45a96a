/*
 * Front page screen view for Chartbeat navigation. It carries no category, so both the category
 * name and the subcategory name are reported as null.
 */
package com.obdaro.android.mln.session.events.view

import com.obdaro.android.mln.session.chartbeat.ChartbeatNavigationEvent

import org.threeten.bp.Instant

class FrontPageViewEvent internal constructor(timestamp: Instant) : ViewEvent(timestamp, "front_page_screen"), ChartbeatNavigationEvent {

    override fun getCategoryName(): String? {
        return null
    }

    override fun getSubcategoryName(): String? {
        return null
    }
}
