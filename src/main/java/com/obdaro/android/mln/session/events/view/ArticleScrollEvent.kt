/*
 * Screen view for a scrollable article. It also exposes a category, an action, a label and a value
 * for analytics, and the scroll count is the value.
 */
package com.obdaro.android.mln.session.events.view

import com.obdaro.mlndata.content.SubcategoryType
import com.google.common.base.Optional

import org.threeten.bp.Instant

class ArticleScrollEvent internal constructor(timestamp: Instant, type: SubcategoryType,
                                              name: String, private val scrollCount: Long)
    : ViewEvent(timestamp, "Scrollable Article") {

    /**
     * Computed once at construction from the type's displayable name, a slash, then the article
     * name.
     */
    private val label: String = SubcategoryType.getDisplayableName(type) + "/" + name

    val eventLabel: String
        get() = label

    /**
     * Always present, because scrollCount is a non-null Long.
     */
    val eventValue: Optional<Long>
        get() = Optional.of(scrollCount)

    val eventAction: String
        get() = "Scrolled Article"

    val eventCategory: String
        get() = "Navigation"
}
