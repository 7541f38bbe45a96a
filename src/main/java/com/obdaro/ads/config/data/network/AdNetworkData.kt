/*
 * Turns one raw network entry from the ad config JSON into an AdNetworkConfig, or records a parse
 * issue on the shared ParseState and returns null. parse resolves the type string to a
 * NetworkType. It then deserializes the config element through the state's Gson context into the
 * matching TypedNetworkData class and asks that object to build the config, passing the header
 * bidding networks. The failures it catches are added to state instead of being thrown, so one bad
 * network does not stop the caller.
 */
package com.obdaro.ads.config.data.network

import com.obdaro.ads.config.AdGsonAdapter
import com.obdaro.ads.config.AdNetworkConfig
import com.obdaro.ads.config.HeaderNetworkConfig
import com.obdaro.ads.config.ParseIssue
import com.obdaro.ads.config.constants.NetworkType
import com.google.gson.JsonElement
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.Expose

internal data class AdNetworkData(
    @Expose val id: String?,
    @Expose val type: String?,
    @Expose val config: JsonElement?
) {
    /**
     * Each per-network data class implements this. createConfig can reject its data by returning
     * null or by throwing ParseIssue.Error, and parse records either outcome as an issue.
     */
    interface TypedNetworkData {
        fun createConfig(id: String, headerNetworks: Map<String, HeaderNetworkConfig>): AdNetworkConfig?

        fun parseTimeOut(timeOut: String?) = timeOut?.toIntOrNull() ?: 10 //falls back to 10 when 'timeOut' is missing or not a number
    }

    fun parse(
        state: AdGsonAdapter.ParseState,
        headerBidConfig: Map<String, HeaderNetworkConfig>
    ): AdNetworkConfig? {
        // valueOf only matches the exact enum constant name, so a type whose case differs from the
        // constant (for example a lowercase "dfp" if the constant is DFP) ends up null here and is
        // reported as a missing type.
        val type = type?.let {
            try {
                NetworkType.valueOf(it)
            } catch (exception: IllegalArgumentException) {
                //no such network type
                null
            }
        }
        if (type == null || id == null) {
            //missing network type or ID, this cannot create an ad
            state.addIssue(ParseIssue.Reason.NETWORK_MISSING_TYPE_OR_ID, this)
            return null
        }

        if (config == null) {
            //missing config for this network, this cannot create an ad
            state.addIssue(ParseIssue.Reason.NETWORK_MISSING_CONFIG, this)
            return null
        }
        val context = state.context

        return try {
            // Used as an expression with no else branch, so this when must cover every
            // NetworkType; adding a constant needs a new branch here.
            val networkData = when (type) {
                NetworkType.DFP ->      context.deserialize<DfpData>(config, DfpData::class.java)
                NetworkType.MLN ->      context.deserialize<MlnData>(config, MlnData::class.java)
                NetworkType.FACEBOOK -> context.deserialize<FacebookData>(config, FacebookData::class.java)
                NetworkType.VAST ->     context.deserialize<VastData>(config, VastData::class.java)
                NetworkType.NATIVO ->   context.deserialize<NativoData>(config, NativoData::class.java)
                NetworkType.TABOOLA ->  context.deserialize<TaboolaData>(config, TaboolaData::class.java)
            }
            // The header networks are passed so a network can check its referenced header id, as
            // DfpData does.
            val networkConfig = networkData.createConfig(id, headerBidConfig)
            if (networkConfig == null) {
                //network data produced no config
                state.addIssue(ParseIssue.Reason.NETWORK_INVALID_CONFIG, this)
            }
            // A null config is still returned to the caller after its issue has been logged.
            networkConfig
        } catch (error: ParseIssue.Error) {
            //network data rejected its config
            state.addIssue(error)
            null
        } catch (exception: JsonSyntaxException) {
            //config JSON didn't match the network data
            state.addIssue(exception, this)
            null
        }
    }
}
