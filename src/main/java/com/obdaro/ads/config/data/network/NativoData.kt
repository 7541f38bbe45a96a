/*
 * Gson model of a Nativo network entry that keeps only the complete subcategory-to-url pairs of
 * its section map and builds an AdNetworkConfig.Nativo from them.
 */
package com.obdaro.ads.config.data.network

import com.obdaro.ads.config.AdNetworkConfig
import com.obdaro.ads.config.HeaderNetworkConfig
import com.obdaro.ads.config.ParseIssue
import com.google.gson.annotations.Expose

/**
 * The Nativo config: the section url to request for each subcategory id.
 */
internal data class NativoData(
    @Expose val sectionUrls: Map<String?, String?>?, //required
    @Expose val timeOut: String?
) : AdNetworkData.TypedNetworkData {

    override fun createConfig(id: String, headerNetworks: Map<String, HeaderNetworkConfig>): AdNetworkConfig {
        val sectionUrls = sectionUrls
            ?: throw ParseIssue.Error(ParseIssue.Reason.NETWORK_NATIVO_MISSING_REQ_CONFIG, data = this)
        // Pairs with a null key or a null url are dropped, so {news: "u1", sports: null} leaves
        // {news: "u1"}.
        val urls = sectionUrls.entries
            .mapNotNull { (subcategoryId, url) -> if (subcategoryId != null && url != null) subcategoryId to url else null }
            .toMap()
        // A section map with no usable entry can serve no subcategory.
        if (urls.isEmpty()) {
            // A map that is present but holds only null pairs fails with its own reason, distinct
            // from the missing-map reason thrown above.
            throw ParseIssue.Error(ParseIssue.Reason.NETWORK_NATIVO_MISSING_SECTION_URLS, data = this)
        }
        return AdNetworkConfig.Nativo(
            id = id,
            sectionUrls = urls,
            timeOut = parseTimeOut(timeOut)
        )
    }
}
