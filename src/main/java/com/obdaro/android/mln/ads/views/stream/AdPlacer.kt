/*
 * Turns a stream of list positions into an ascending, non-repeating sequence of in-stream ad
 * slots, built from the stream placement config.
 */
package com.obdaro.android.mln.ads.views.stream

import com.obdaro.ads.config.AdConfiguration
import com.obdaro.ads.config.PlacementConfig
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.ads.config.constants.PlacementId
import rx.Observable

class AdPlacer(val initial: Int, val minSpacing: Int) : Observable.Transformer<Int, Int> {
    /**
     * With initial 3 and minSpacing 4 the step is 5, so positions 0, 3 and 7 map to 3, 8 and 8.
     * scan keeps the running maximum so slots never move back, and distinct drops the repeats.
     */
    override fun call(position: Observable<Int>?): Observable<Int> = position!!
            .map { it + (1 + minSpacing) - (it - initial + (1 + minSpacing)) % (1 + minSpacing) }
            .scan(Math::max)
            .distinct()

    companion object {
        // Returns null when the in-stream placement is not a Stream config.
        fun create(adConfig: AdConfiguration, contextId: ContextId): AdPlacer? {
            val streamAdConfig = adConfig.getPlacement(contextId, PlacementId.IN_STREAM)
            return when (streamAdConfig) {
                is PlacementConfig.Stream -> AdPlacer(streamAdConfig.firstPlacement, streamAdConfig.minimumSpacing)
                else -> null
            }
        }
    }
}
