/*
 * Video screen view whose screen name, and so its navigation context, is the category, subcategory
 * and video title joined by " - ".
 */
package com.obdaro.android.mln.session.events.view

import com.obdaro.android.mln.session.quantcast.analytics.QuantcastEvent

import org.threeten.bp.Instant

class VideoViewEvent internal constructor(timestamp: Instant, categoryName: String, subcategoryName: String, videoTitle: String)
    : ViewEvent(timestamp, "$categoryName - $subcategoryName - $videoTitle"), QuantcastEvent
