/*
 * Open, non-data selection event, so instances compare by identity; RelatedArticleClickEventData
 * subclasses it with a fixed type.
 */
package com.obdaro.android.mln.analytics.repository.model.impl

open class SelectContentEventData(val contentId: String, val contentName: String, val contentType: Type) : CustomEventData() {
    enum class Type {
        WEATHER,
        CATEGORY,
        SUBCATEGORY,
        RELATED_ARTICLE
    }
}
