/*
 * Article screen view read by both Quantcast and Chartbeat consumers. Each nullable constructor
 * value is replaced with "unknown" when it is read, so the link, title, author and section getters
 * never return null, even though their types allow it.
 */
package com.obdaro.android.mln.session.events.view

import com.obdaro.android.mln.session.chartbeat.ChartbeatArticleEvent
import com.obdaro.android.mln.session.events.MLNEventUtils
import com.obdaro.android.mln.session.quantcast.analytics.QuantcastEvent

import org.threeten.bp.Instant

class ArticleViewEvent internal constructor(timestamp: Instant,
                                            private val categoryName: String,
                                            private val subcategoryName: String?,
                                            private val authorName: String?,
                                            private val contentNameParam: String?,
                                            private val contentIdParam: String?)
    : ViewEvent(timestamp, "article-screen"), QuantcastEvent, ChartbeatArticleEvent {

    override fun getNavigationContextString(): String {
        // The description holds the category, then the subcategory or "unknown", then the content
        // name, which is itself "unknown" when none was given.
        return MLNEventUtils.buildDescription(categoryName, subcategoryName ?: "unknown", contentName)
    }

    /**
     * The link is the content id as passed in, not anything built here, and it is "unknown" when
     * no id was given.
     */
    override fun getLink(): String? {
        return contentId
    }

    override fun getTitle(): String? {
        return contentName
    }

    override fun getAuthor(): String? {
        return authorName ?: "unknown"
    }

    override fun getSection(): String? {
        return subcategoryName ?: "unknown"
    }

    /**
     * The substitution happens on every read, and the stored parameters stay null.
     */
    val contentId: String
        get() = contentIdParam ?: "unknown"

    val contentName: String
        get() = contentNameParam ?: "unknown"
}
