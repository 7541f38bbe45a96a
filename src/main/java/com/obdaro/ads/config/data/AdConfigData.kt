package com.obdaro.ads.config.data

import com.obdaro.ads.config.data.headerbid.HeaderNetworkData
import com.obdaro.ads.config.data.network.AdNetworkData
import com.obdaro.ads.config.data.placement.PlacementConfigData
import com.google.gson.annotations.Expose

/**
 * The ad config JSON as read by Gson: header bidders, ad networks, and the placements keyed by
 * context id, then by placement id.
 */
internal data class AdConfigData(
    @Expose val headerNetworks: List<HeaderNetworkData>?,
    @Expose val networks: List<AdNetworkData>?,
    @Expose val placements: Map<String?, Map<String?, PlacementConfigData?>?>?
)

/**
 * Map entries as pairs, leaving out those whose key or value is null.
 */
internal fun <K : Any, V : Any> Sequence<Map.Entry<K?, V?>>.filterNotNullEntries(): Sequence<Pair<K, V>> =
    mapNotNull { (key, value) -> if (key != null && value != null) key to value else null }
