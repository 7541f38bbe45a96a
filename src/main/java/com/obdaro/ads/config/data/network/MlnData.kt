/*
 * Gson model of an MLN network entry that checks its three required urls and builds an
 * AdNetworkConfig.MLN, filling in defaults for the optional fields.
 */
package com.obdaro.ads.config.data.network

import com.obdaro.ads.config.AdNetworkConfig
import com.obdaro.ads.config.HeaderNetworkConfig
import com.obdaro.ads.config.ParseIssue
import com.google.gson.annotations.Expose

/**
 * The MLN house ad network config: its request, impression and click urls.
 */
internal data class MlnData(
    @Expose val requestUrl: String?, //required
    @Expose val impressionUrl: String?, //required
    @Expose val clickUrl: String?, //required
    @Expose val bannerRotationDelay: Int?,
    @Expose val timeOut: String?
) : AdNetworkData.TypedNetworkData {

    override fun createConfig(id: String, headerNetworks: Map<String, HeaderNetworkConfig>): AdNetworkConfig {
        // One missing url rejects the whole entry with a single reason. Past this check Kotlin
        // smart-casts all three urls to non-null.
        if (requestUrl == null || impressionUrl == null || clickUrl == null) {
            throw ParseIssue.Error(ParseIssue.Reason.NETWORK_MLN_MISSING_REQ_CONFIG, data = this)
        }
        // A missing bannerRotationDelay becomes 30; the header network map is not used by this
        // type.
        return AdNetworkConfig.MLN(
            id = id,
            requestUrl = requestUrl,
            impressionUrl = impressionUrl,
            clickUrl = clickUrl,
            bannerRotationDelay = bannerRotationDelay ?: 30,
            timeOut = parseTimeOut(timeOut)
        )
    }
}
