/*
 * Gson model of a VAST network entry that requires the ad tag url and builds an
 * AdNetworkConfig.Vast. A header bidder is linked only when its id is among the configured header
 * networks.
 */
package com.obdaro.ads.config.data.network

import com.obdaro.ads.config.AdNetworkConfig
import com.obdaro.ads.config.HeaderNetworkConfig
import com.obdaro.ads.config.ParseIssue
import com.google.gson.annotations.Expose

/**
 * The VAST video pre-roll config: the ad tag url and an optional header bidder.
 */
internal data class VastData(
    @Expose val url: String?, //required
    @Expose val headerNetworkId: String?
) : AdNetworkData.TypedNetworkData {

    override fun createConfig(id: String, headerNetworks: Map<String, HeaderNetworkConfig>): AdNetworkConfig {
        val url = url ?: throw ParseIssue.Error(ParseIssue.Reason.NETWORK_VAST_MISSING_REQ_CONFIG, data = this)
        // Unlike the other network types here, no timeout is read for VAST.
        return AdNetworkConfig.Vast(
            id = id,
            url = url,
            // A header network that is not configured is dropped, as for DFP.
            headerNetworkId = headerNetworkId?.takeIf { headerNetworks.containsKey(it) }
        )
    }
}
