/*
 * Timestamped event for opening a category. The single category name serves as its content id and
 * as the only part of its navigation description.
 */
package com.obdaro.android.mln.session.events.generic

import com.obdaro.android.mln.session.events.BaseEvent
import com.obdaro.android.mln.session.events.MLNEventUtils
import com.obdaro.android.mln.session.quantcast.analytics.QuantcastEvent

import org.threeten.bp.Instant

class CategoryOpenEvent internal constructor(timestamp: Instant, val categoryName: String) : BaseEvent(timestamp), QuantcastEvent {

    /**
     * This is an alias of categoryName, not a separate identifier, so the two always match.
     */
    val contentId: String
        get() = categoryName

    override fun getNavigationContextString(): String {
        return MLNEventUtils.buildDescription(categoryName)
    }

}
