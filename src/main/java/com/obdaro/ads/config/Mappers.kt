/*
 * Turns parsed ad config data into typed configs in a fixed order: header networks first, then ad
 * networks looked up against the header map, then placements looked up against the ad network map.
 * Every failure becomes an issue on a ParseState copy whose phase names the context and placement,
 * and the faulty entry is left out while its siblings go on.
 */
package com.obdaro.ads.config

import com.obdaro.ads.config.constants.ContextId
import com.obdaro.ads.config.constants.NetworkType
import com.obdaro.ads.config.constants.PlacementId
import com.obdaro.ads.config.data.filterNotNullEntries
import com.obdaro.ads.config.data.headerbid.HeaderNetworkData
import com.obdaro.ads.config.data.network.AdNetworkData
import com.obdaro.ads.config.data.network.DfpData
import com.obdaro.ads.config.data.placement.PlacementConfigData
import com.obdaro.ads.config.data.placement.StreamPlacementData
import com.google.gson.JsonParseException
import java.util.Locale

/*
 * The mappers AdGsonAdapter runs per entry of the ad config. Each records what is wrong with an
 * entry as a ParseIssue and yields null for it, so one bad entry never fails the whole config.
 */

/** Maps one header network entry; an unexpected failure is recorded against the entry. */
internal fun headerNetworkMapper(
    state: AdGsonAdapter.ParseState,
    data: HeaderNetworkData
): HeaderNetworkConfig? = try {
    data.parse(state)
} catch (e: Exception) {
    // The exception and the raw entry go into the issue; mapping of the other entries goes on.
    state.addIssue(e, data)
    null
}

/** Maps one ad network entry against the header networks; an unexpected failure is recorded. */
internal fun networkMapper(
    state: AdGsonAdapter.ParseState,
    headerNetworks: Map<String, HeaderNetworkConfig>,
    data: AdNetworkData
): AdNetworkConfig? = try {
    // The header map must already be built, since entries are resolved against it.
    data.parse(state, headerNetworks)
} catch (e: Exception) {
    state.addIssue(e, data)
    null
}

/**
 * Maps one context of the "placements" object (context id to its placements by placement id).
 * A context with no valid placement is dropped with PLACEMENT_EMPTY_CONTEXT_CONFIG.
 */
internal fun placementMapper(
    state: AdGsonAdapter.ParseState,
    adNetworks: Map<String, AdNetworkConfig>,
    entry: Pair<String, Map<String?, PlacementConfigData?>>
): Pair<ContextId, Map<PlacementId, PlacementConfig>>? {
    val (contextKey, placementEntries) = entry
    // Matching ignores case, uppercasing with Locale.US so the device language cannot change it;
    // an unknown context drops all of its placements.
    val contextId = enumByName<ContextId>(contextKey) ?: run {
        state.addIssue(ParseIssue.Reason.PLACEMENT_INVALID_CONTEXT_ID, data = contextKey)
        return null
    }
    // Issues below carry this context in their phase.
    val contextState = state.copy(phase = ParseIssue.Phase.Placement(contextId))

    // Only pairs with both key and value reach the mapping. toMap keeps the last of duplicates:
    // keys in_stream and IN_STREAM both become IN_STREAM, and the later one wins.
    val placements = placementEntries.asSequence()
        .filterNotNullEntries()
        .mapNotNull { (placementKey, data) ->
            val placementId = enumByName<PlacementId>(placementKey)
            if (placementId == null) {
                contextState.addIssue(ParseIssue.Reason.PLACEMENT_INVALID_PLACEMENT_ID, data = placementKey)
                return@mapNotNull null
            }
            // The narrowed phase lets placement issues name the placement too.
            val placementState = contextState.copy(phase = ParseIssue.Phase.Placement(contextId, placementId))
            // One failing placement is recorded and skipped; the others in the context still load.
            try {
                parsePlacement(placementState, adNetworks, placementId, data)?.let { placementId to it }
            } catch (e: Exception) {
                placementState.addIssue(e, data)
                null
            }
        }
        .toMap()

    // A context whose every placement failed is reported once more as empty.
    if (placements.isEmpty()) {
        contextState.addIssue(ParseIssue.Reason.PLACEMENT_EMPTY_CONTEXT_CONFIG, data = placementEntries)
        return null
    }
    return contextId to placements
}

/**
 * Builds one placement: its waterfall of known networks (unknown ids are skipped), then its typed
 * config. A placement left without any network is dropped with PLACEMENT_EMPTY_WATERFALL.
 */
private fun parsePlacement(
    state: AdGsonAdapter.ParseState,
    adNetworks: Map<String, AdNetworkConfig>,
    placementId: PlacementId,
    data: PlacementConfigData
): PlacementConfig? {
    // A null list means no networks; null entries are skipped and failed lookups dropped, keeping
    // config order.
    val networkOrder = data.networks.orEmpty()
        .filterNotNull()
        .mapNotNull { networkEntry -> networkOrderEntry(state, adNetworks, networkEntry) }
    if (networkOrder.isEmpty()) {
        state.addIssue(ParseIssue.Reason.PLACEMENT_EMPTY_WATERFALL, data = data)
        return null
    }
    val targeting = data.targeting.orEmpty()
    return try {
        // Only IN_STREAM reads data.config; other placements ignore it.
        when (placementId) {
            PlacementId.IN_STREAM -> StreamPlacementData.parse(state.context, data.config)
                .createPlacement(networkOrder, targeting)
            else -> PlacementConfig.Default(networkOrder, targeting)
        }
    } catch (e: JsonParseException) {
        // Only JSON errors are caught here; other exceptions reach placementMapper's catch and are
        // recorded there.
        state.addIssue(ParseIssue.Reason.PLACEMENT_INVALID_CONFIG, data = data, cause = e)
        null
    }
}

/**
 * One waterfall entry. Request parameters are read only for DFP; given to another network type
 * they are reported and ignored. A DFP parameter that cannot be read drops the entry, since the
 * network would be asked for a different ad than configured.
 */
private fun networkOrderEntry(
    state: AdGsonAdapter.ParseState,
    adNetworks: Map<String, AdNetworkConfig>,
    data: PlacementConfigData.NetworkEntryData
): PlacementConfig.NetworkOrderEntry? {
    // A missing id and an unknown id both report PLACEMENT_INVALID_NETWORK_ID.
    val network = data.id?.let { adNetworks[it] }
    if (network == null) {
        state.addIssue(ParseIssue.Reason.PLACEMENT_INVALID_NETWORK_ID, data = data)
        return null
    }
    // Absent params and an explicit JSON null both mean no parameter.
    val params = data.params?.takeUnless { it.isJsonNull }
        ?: return PlacementConfig.NetworkOrderEntry(network.id, null)
    // Here the entry survives with its parameter dropped, unlike a bad DFP parameter.
    if (network.type != NetworkType.DFP) {
        state.addIssue(ParseIssue.Reason.PLACEMENT_NETWORK_TYPE_DOES_NOT_SUPPORT_REQ_PARAM, data = data)
        return PlacementConfig.NetworkOrderEntry(network.id, null)
    }
    val parameter = try {
        DfpData.parseParameter(state.context, params)
    } catch (e: JsonParseException) {
        state.addIssue(ParseIssue.Reason.PLACEMENT_INVALID_REQUEST_PARAMETER, data = data, cause = e)
        return null
    }
    // A null result is treated like a parse error but has no cause to attach.
    if (parameter == null) {
        state.addIssue(ParseIssue.Reason.PLACEMENT_INVALID_REQUEST_PARAMETER, data = data)
        return null
    }
    return PlacementConfig.NetworkOrderEntry(network.id, parameter)
}

/** The constant named [name], ignoring case, or null. */
private inline fun <reified T : Enum<T>> enumByName(name: String): T? =
    enumValues<T>().firstOrNull { it.name == name.uppercase(Locale.US) }
