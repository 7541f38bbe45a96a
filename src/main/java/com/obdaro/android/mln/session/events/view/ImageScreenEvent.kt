/*
 * Image viewer screen view whose navigation context replaces the plain screen name with one that
 * adds the category and subcategory.
 */
package com.obdaro.android.mln.session.events.view

import com.obdaro.android.mln.session.quantcast.analytics.QuantcastEvent

import org.threeten.bp.Instant

class ImageScreenEvent internal constructor(timestamp: Instant, private val categoryName: String, private val subcategoryName: String)
    : ViewEvent(timestamp, "image-viewer-screen"), QuantcastEvent {

    private fun getScreenName(): String {
        // For example, "Sports" and "Golf" give "Sports - Golf - image-viewer-screen".
        return "${categoryName} - ${subcategoryName} - image-viewer-screen"
    }

    override fun getNavigationContextString(): String {
        return getScreenName()
    }
}
