/*
 * Subcategory screen view whose screen name is "category - subcategory". Chartbeat navigation
 * reads the two names separately.
 */
package com.obdaro.android.mln.session.events.view

import com.obdaro.android.mln.session.chartbeat.ChartbeatNavigationEvent

import org.threeten.bp.Instant

class SubcategoryViewEvent internal constructor(timestamp: Instant, private val categoryName: String, private val subcatName: String)
    : ViewEvent(timestamp, "$categoryName - $subcatName"), ChartbeatNavigationEvent {

    override fun getCategoryName(): String? {
        return categoryName
    }

    override fun getSubcategoryName(): String? {
        return subcatName
    }

}
