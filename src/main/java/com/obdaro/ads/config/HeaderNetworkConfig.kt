/*
 * A sealed base for header bidding networks; each subclass fixes its type and holds what that
 * network needs.
 */
package com.obdaro.ads.config

import com.obdaro.ads.config.constants.HeaderNetworkType

/**
 * A header bidding network read from the ad config, referenced by ad networks through its [id].
 */
sealed class HeaderNetworkConfig {
    abstract val id: String
    abstract val type: HeaderNetworkType

    /**
     * Amazon A9: the app's platform UUID and the slot UUID for each ad size it bids on.
     */
    data class A9(
        override val id: String,
        val platformUuid: String,
        val slots: Map<AdSize, String>
    ) : HeaderNetworkConfig() {
        override val type: HeaderNetworkType
            get() = HeaderNetworkType.A9

        /**
         * These are the keys of slots; a size missing from the map has no slot to bid on.
         */
        enum class AdSize { BANNER, RECTANGLE, VIDEO_PLAY }
    }
}
