/*
 * Deserializes a stream placement's per-phone settings with Gson and turns them into a
 * PlacementConfig.Stream for a given network order and targeting map. parse maps a missing element
 * to an instance with no phone setting, so createPlacement always falls back to its defaults.
 */
package com.obdaro.ads.config.data.placement

import com.obdaro.ads.config.PlacementConfig
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.Expose

class StreamPlacementData(
    @Expose val phone: StreamSetting?
) : PlacementConfigData.TypedPlacementSetting {

    override fun createPlacement(
        networks: List<PlacementConfig.NetworkOrderEntry>,
        targeting: Map<String, String>
    ): PlacementConfig {
        return PlacementConfig.Stream(
            networks,
            targeting,
            phone?.minimumSpacing ?: 3,
            phone?.firstPlacement ?: 2
        )
    }

    data class StreamSetting(
        @Expose val minimumSpacing: Int?,
        @Expose val firstPlacement: Int?
    )

    companion object {
        @Throws(JsonSyntaxException::class)
        fun parse(
            context: JsonDeserializationContext,
            data: JsonElement?
        ): StreamPlacementData {
            // A null element skips Gson entirely.
            return data?.let {
                context.deserialize<StreamPlacementData>(
                    data,
                    StreamPlacementData::class.java
                )
            } ?: StreamPlacementData(null)
        }
    }
}
