/*
 * Timestamped event for opening an article set. Through QuantcastEvent it reports its navigation
 * context as a description built from the category name and the subcategory name.
 */
package com.obdaro.android.mln.session.events.generic

import com.obdaro.android.mln.session.events.BaseEvent
import com.obdaro.android.mln.session.events.MLNEventUtils
import com.obdaro.android.mln.session.quantcast.analytics.QuantcastEvent

import org.threeten.bp.Instant

class ArticleSetOpenEvent internal constructor(timestamp: Instant, private val categoryName: String, private val subcategoryName: String) : BaseEvent(timestamp), QuantcastEvent {

    /**
     * Both names are non-null here, so no "unknown" fallback is needed before the description is
     * built.
     */
    override fun getNavigationContextString(): String {
        return MLNEventUtils.buildDescription(categoryName, subcategoryName)
    }
}
