/*
 * Gson model of a Facebook network entry that builds an AdNetworkConfig.Facebook, failing with a
 * ParseIssue.Error when the placement is missing; the timeout string goes through parseTimeOut.
 */
package com.obdaro.ads.config.data.network

import com.obdaro.ads.config.AdNetworkConfig
import com.obdaro.ads.config.HeaderNetworkConfig
import com.obdaro.ads.config.ParseIssue
import com.google.gson.annotations.Expose

/**
 * The Facebook Audience Network config: its placement id.
 */
internal data class FacebookData(
    @Expose val placement: String?, //required
    @Expose val timeOut: String?
) : AdNetworkData.TypedNetworkData {

    override fun createConfig(id: String, headerNetworks: Map<String, HeaderNetworkConfig>): AdNetworkConfig {
        // The local val turns the nullable field into a non-null value for the constructor.
        val placement = placement
            ?: throw ParseIssue.Error(ParseIssue.Reason.NETWORK_FACEBOOK_MISSING_REQ_CONFIG, data = this)
        return AdNetworkConfig.Facebook(
            id = id,
            placement = placement,
            timeOut = parseTimeOut(timeOut)
        )
    }
}
