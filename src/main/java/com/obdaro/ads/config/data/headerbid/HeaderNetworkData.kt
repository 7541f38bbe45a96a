package com.obdaro.ads.config.data.headerbid

import com.obdaro.ads.config.AdGsonAdapter
import com.obdaro.ads.config.HeaderNetworkConfig
import com.obdaro.ads.config.ParseIssue
import com.obdaro.ads.config.constants.HeaderNetworkType
import com.google.gson.JsonElement
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.Expose

internal data class HeaderNetworkData(
    @Expose val id: String?,
    @Expose val type: String?,
    @Expose val config: JsonElement?
) {
    fun parse(state: AdGsonAdapter.ParseState): HeaderNetworkConfig? {
        val type = try {
            // An unknown type name makes valueOf throw, which is treated the same as a missing
            // type.
            type?.let { HeaderNetworkType.valueOf(it) }
        } catch (e: IllegalArgumentException) {
            null
        }

        // A missing id or type is reported as one combined reason and skips the entry.
        if (type == null || this.id == null) {
            state.addIssue(ParseIssue.Reason.HEADER_MISSING_TYPE_OR_ID, data = this)
            return null
        }

        if (config == null) {
            state.addIssue(ParseIssue.Reason.HEADER_MISSING_CONFIG, data = this)
            return null
        }

        return try {
            // Exhaustive over HeaderNetworkType, so adding a type fails compilation until it gets
            // a branch here.
            when (type) {
                HeaderNetworkType.A9 -> state.context
                    .deserialize<DeviceA9Data>(config, DeviceA9Data::class.java)
                    .createConfig(id)
            }
        } catch (e: ParseIssue.Error) {
            state.addIssue(e)
            null
        } catch (e: JsonSyntaxException) {
            state.addIssue(e, config)
            null
        }
    }

    /** Implemented by a data class for a given header network type. Callers can ask the implementation to create
     * the network config if the data is correct, or to throw an exception describing what is incorrect.
     */
    internal interface TypedHeaderNetworkData {
        @Throws(ParseIssue.Error::class)
        fun createConfig(id: String): HeaderNetworkConfig
    }
}
