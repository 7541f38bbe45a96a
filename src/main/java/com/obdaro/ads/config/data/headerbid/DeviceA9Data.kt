/*
 * Gson model of an A9 header bidder entry that turns its phone settings into a
 * HeaderNetworkConfig.A9. It keeps only the ad sizes that have a slot UUID and rejects the entry
 * with a ParseIssue.Error when nothing usable remains.
 */
package com.obdaro.ads.config.data.headerbid

import com.obdaro.ads.config.HeaderNetworkConfig
import com.obdaro.ads.config.ParseIssue
import com.google.gson.annotations.Expose

/**
 * The A9 header bidding config, per device (only phone): platform UUID and the slot UUID of each
 * ad size.
 */
internal data class DeviceA9Data(
    @Expose val phone: A9Data?
) : HeaderNetworkData.TypedHeaderNetworkData {

    data class A9Data(
        @Expose val platformUuid: String?,
        @Expose val banner: String?,
        @Expose val rectangle: String?,
        @Expose val video: String?
    )

    override fun createConfig(id: String): HeaderNetworkConfig {
        /**
         * Null fields drop out of the map. A phone with only banner "b" and platformUuid "p"
         * yields A9(id, "p", {BANNER: "b"}), and a null phone gives an empty map.
         */
        val slots = listOfNotNull(
            phone?.banner?.let { HeaderNetworkConfig.A9.AdSize.BANNER to it },
            phone?.rectangle?.let { HeaderNetworkConfig.A9.AdSize.RECTANGLE to it },
            phone?.video?.let { HeaderNetworkConfig.A9.AdSize.VIDEO_PLAY to it }
        ).toMap()
        // Without a platform UUID or any slot there is nothing to bid on.
        val platformUuid = phone?.platformUuid
        if (platformUuid == null || slots.isEmpty()) {
            // The error carries this whole entry as its data.
            throw ParseIssue.Error(ParseIssue.Reason.HEADER_EMPTY_A9_CONFIG, data = this)
        }
        return HeaderNetworkConfig.A9(id, platformUuid, slots)
    }
}
