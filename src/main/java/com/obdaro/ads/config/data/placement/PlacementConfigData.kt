/*
 * Gson model of one placement. The waterfall entries and settings stay raw (JsonElement) here. A
 * TypedPlacementSetting for the placement type turns the resolved entries and targeting into a
 * PlacementConfig.
 */
package com.obdaro.ads.config.data.placement

import com.obdaro.ads.config.PlacementConfig
import com.google.gson.JsonElement
import com.google.gson.annotations.Expose

/**
 * One placement of the ad config as read by Gson: its waterfall of network ids (each with optional
 * request parameters), its targeting and its typed settings (e.g. [StreamPlacementData] for
 * IN_STREAM).
 */
data class PlacementConfigData(
    @Expose val networks: List<NetworkEntryData?>?,
    @Expose val targeting: Map<String, String>?,
    @Expose val config: JsonElement?
) {
    /**
     * Both fields may be null as read, and params stays unparsed JSON.
     */
    data class NetworkEntryData(
        @Expose val id: String?,
        @Expose val params: JsonElement?
    )

    /** Implemented by the settings of a placement type, which build its [PlacementConfig]. */
    interface TypedPlacementSetting {
        fun createPlacement(
            networks: List<PlacementConfig.NetworkOrderEntry>,
            targeting: Map<String, String>
        ): PlacementConfig
    }
}
