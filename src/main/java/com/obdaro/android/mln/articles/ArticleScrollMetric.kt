/*
 * Tracks the lowest and highest article positions passed to activePosition and, on sendMetric,
 * turns their span into an article-scroll event that is recorded in the session and sent through
 * the tracking use case. Afterwards both bounds are reset. Nothing is sent if no position has
 * arrived since the last reset.
 */
package com.obdaro.android.mln.articles

import android.content.Context

import com.obdaro.android.mln.analytics.usecases.CustomEventDataMapper
import com.obdaro.android.mln.analytics.usecases.TrackEventUseCase
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.mlndata.content.Subcategory

class ArticleScrollMetric(

        val subcategory: Subcategory,

        val context: Context) {

    /**
     * Int.MAX_VALUE here and Int.MIN_VALUE for maxPosition mean that no position has been seen
     * yet; the first activePosition call replaces both.
     */
    private var minPosition: Int = Int.MAX_VALUE
            private set
    private var maxPosition: Int = Int.MIN_VALUE
            private set

    fun sendMetric() {
        if (Int.MAX_VALUE != minPosition && Int.MIN_VALUE != maxPosition) {
            // Positions 3, 7, 5 give a distance of 7 - 3 = 4; a single position gives 0, which is
            // still sent.
            val distance = (maxPosition - minPosition)
            val session = MLNSession.getExistingInstance(context)
            session.recordEvent(session.eventFactory.createArticleScrollEvent(subcategory, distance))
            TrackEventUseCase()(
                    CustomEventDataMapper.mapArticleScrollEvent(
                            subcategory.name,
                            subcategory.subcategoryType,
                            distance
                    )
            )
        }
        // The reset runs whether or not an event was sent, so each window starts empty.
        minPosition = Int.MAX_VALUE
        maxPosition = Int.MIN_VALUE
    }

    fun activePosition(position: Int) {
        if (position > maxPosition) {
            maxPosition = position
        }
        if (position < minPosition) {
            minPosition = position
        }
    }

}
