/*
 * Scroll event holding a content id, its STREAM or ARTICLE kind and a Long distance.
 */
package com.obdaro.android.mln.analytics.repository.model.impl

data class ScrollContentEventData(val contentId: String, val contentType: Type, val distance: Long) : CustomEventData() {
    enum class Type {
        STREAM,
        ARTICLE
    }
}
