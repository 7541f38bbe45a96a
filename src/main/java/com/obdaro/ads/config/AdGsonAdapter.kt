/*
 * Converts ad config JSON into an AdConfiguration in three ordered passes while collecting
 * problems as ParseIssue entries. Gson first maps the raw JSON to AdConfigData. Header networks,
 * then ad networks, then placements are mapped, each pass receiving the result of the one before.
 * A ParseState carries the context, the current phase and one shared issue list that every pass
 * appends to.
 */
package com.obdaro.ads.config

import com.obdaro.ads.config.data.AdConfigData
import com.obdaro.ads.config.data.filterNotNullEntries
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * Handle the mapping from json to [AdConfiguration] while also keeping track of any issues that arise
 * which should prompt developer attention
 */
class AdGsonAdapter : JsonDeserializer<AdConfiguration> {
    override fun deserialize(json: JsonElement,
                             typeOfT: Type,
                             context: JsonDeserializationContext): AdConfiguration {

        // data class copy is shallow, so every later copy still points at this same issues list.
        var state = ParseState(context)

        val configData = state.context.deserialize<AdConfigData>(json, AdConfigData::class.java)

        // Each phase change happens before its pass, so issues added in it are stamped with that
        // phase.
        state = state.copy(phase = ParseIssue.Phase.HeaderNetwork)
        val headerNetworks = configData.headerNetworks
            ?.asSequence()
            ?.mapNotNull { headerNetworkMapper(state, it) }
            ?.associateBy(HeaderNetworkConfig::id)
            ?: emptyMap()

        // Must follow the header pass because the network mapper is given the header network map;
        // with duplicate ids, associateBy keeps the last one.
        state = state.copy(phase = ParseIssue.Phase.AdNetwork)
        val adNetworks = configData.networks
            ?.asSequence()
            ?.mapNotNull { networkMapper(state, headerNetworks, it) }
            ?.associateBy(AdNetworkConfig::id)
            ?: emptyMap()

        // Runs last because placements are resolved against the finished ad network map; toMap
        // keeps the last entry for a repeated context.
        state = state.copy(phase = ParseIssue.Phase.Placement())
        val placements = configData.placements
            ?.asSequence()
            ?.filterNotNullEntries()
            ?.mapNotNull { placementMapper(state, adNetworks, it) }
            ?.toMap()
            ?: emptyMap()

        // The issue list is copied so the configuration does not share the parse state's mutable
        // list.
        return AdConfiguration(headerNetworks, adNetworks, placements, ArrayList(state.issues))
    }

    /**
     * The current status of reading the ad network configuration, as well as additional
     * information that should help explain issues that arise
     */
    internal data class ParseState(
        val context: JsonDeserializationContext,
        val phase: ParseIssue.Phase = ParseIssue.Phase.Init,
        internal val issues: MutableList<ParseIssue> = ArrayList()
    ) {
        /**
         * Each overload records the phase that is current in this copy of the state.
         */
        fun addIssue(reason: ParseIssue.Reason, data: Any? = null, cause: Throwable? = null) {
            issues.add(ParseIssue(reason, phase, data, cause))
        }

        fun addIssue(error: ParseIssue.Error) {
            issues.add(ParseIssue(error.reason, phase, error.data, error.cause))
        }

        /**
         * Exceptions are always filed under UNEXPECTED_EXCEPTION, with optional data for context.
         */
        fun addIssue(throwable: Throwable, data: Any? = null) {
            issues.add(ParseIssue(ParseIssue.Reason.UNEXPECTED_EXCEPTION, phase, data, throwable))
        }
    }

    companion object {

        /**
         * AdConfiguration.create applies this so Gson routes AdConfiguration through this
         * deserializer.
         */
        @JvmStatic
        fun adapt(builder: GsonBuilder): GsonBuilder = builder.registerTypeAdapter(
            AdConfiguration::class.java,
            AdGsonAdapter()
        )
    }
}
