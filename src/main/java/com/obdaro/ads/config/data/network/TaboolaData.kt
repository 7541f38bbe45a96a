/*
 * Gson model of a Taboola network entry that requires all five widget fields and builds an
 * AdNetworkConfig.Taboola, with the optional timeout parsed by parseTimeOut.
 */
package com.obdaro.ads.config.data.network

import com.obdaro.ads.config.AdNetworkConfig
import com.obdaro.ads.config.HeaderNetworkConfig
import com.obdaro.ads.config.ParseIssue
import com.google.gson.annotations.Expose

/**
 * The Taboola related-content widget config; every widget field is required.
 */
internal data class TaboolaData(
    @Expose val publisher: String?,
    @Expose val mode: String?,
    @Expose val placement: String?,
    @Expose val pageType: String?,
    @Expose val targetType: String?,
    @Expose val timeOut: String?
) : AdNetworkData.TypedNetworkData {

    override fun createConfig(id: String, headerNetworks: Map<String, HeaderNetworkConfig>): AdNetworkConfig {
        // Any one missing field rejects the whole entry with a single reason and this entry as
        // data. Past the check the fields are smart-cast to non-null.
        if (publisher == null || mode == null || placement == null || pageType == null || targetType == null) {
            throw ParseIssue.Error(ParseIssue.Reason.NETWORK_TABOOLA_MISSING_REQ_CONFIG, data = this)
        }
        return AdNetworkConfig.Taboola(
            id = id,
            publisher = publisher,
            mode = mode,
            placement = placement,
            pageType = pageType,
            targetType = targetType,
            timeOut = parseTimeOut(timeOut)
        )
    }
}
