/*
 * Downloads an app's ad configuration as JSON and turns it into a lookup of header networks, ad
 * networks and placements keyed by context and placement id. Both create overloads end in the URL
 * variant, which parses with a Gson instance wired to AdGsonAdapter. Any fetch or parse failure
 * becomes an empty configuration whose first issue is ERROR_CONFIG, which isErrorConfig detects.
 */
package com.obdaro.ads.config

import com.obdaro.ads.config.constants.ContextId
import com.obdaro.ads.config.constants.PlacementId
import com.obdaro.mlndata.network.OkNetwork
import com.obdaro.mlndata.network.util.OkUtil
import com.google.gson.GsonBuilder
import okhttp3.HttpUrl
import rx.Single

/**
 * Top level container class containing information from the AdConfig for an app
 */
class AdConfiguration internal constructor(
    val headerNetworks: Map<String, HeaderNetworkConfig>,
    val adNetworks: Map<String, AdNetworkConfig>,
    private val placements: Map<ContextId, Map<PlacementId, PlacementConfig>>,
    val parseErrors: List<ParseIssue>
) {

    /**
     * Returns the [PlacementConfig] for the given [ContextId] and [PlacementId], or
     * [PlacementConfig.NONE] if there is none.
     */
    fun getPlacement(contextId: ContextId, placementId: PlacementId): PlacementConfig =
        placements[contextId]?.get(placementId) ?: PlacementConfig.NONE

    /**
     * Yields each context with its inner map, so callers can walk every placement without knowing
     * the ids.
     */
    fun getAllPlacements(): Sequence<Map.Entry<ContextId, Map<PlacementId, PlacementConfig>>> =
        placements.asSequence()

    /**
     * Computed once on first read by summing inner map sizes, e.g. contexts holding 3 and 2
     * placements give 5.
     */
    val totalPlacements: Int by lazy { placements.asSequence().sumBy { it.value.size } }

    internal companion object {
        @JvmStatic
        fun create(network: OkNetwork, url: String): Single<AdConfiguration> {
            // Passing no modifiers clears Gson's default exclusion of static and transient fields,
            // so no field is skipped for its modifiers.
            val gson = GsonBuilder()
                .excludeFieldsWithModifiers()
                .let(AdGsonAdapter::adapt)
                .create()
            // onErrorReturn turns an upstream failure into an error configuration, so subscribers
            // get a value rather than an error.
            return network.getUrl(url)
                .compose(OkUtil.responseAsType(gson, AdConfiguration::class.java))
                .toSingle()
                .onErrorReturn(::createErrorConfig)
        }

        @JvmStatic
        fun create(network: OkNetwork, host: String, appId: String) =
            create(
                network, HttpUrl.Builder()
                    .scheme("https")
                    .host(host)
                    .addPathSegments("ad_config/v4/prod")
                    .addPathSegment("$appId.json")
                    .build().toString()
            )

        @JvmStatic
        fun createErrorConfig(error: Throwable): AdConfiguration = AdConfiguration(
            emptyMap(),
            emptyMap(),
            emptyMap(),
            listOf(
                ParseIssue(
                    ParseIssue.Reason.ERROR_CONFIG,
                    ParseIssue.Phase.Init,
                    cause = error
                )
            )
        )

        /**
         * Only the first issue is checked; createErrorConfig puts ERROR_CONFIG there as its sole
         * entry.
         */
        @JvmStatic
        fun isErrorConfig(adConfiguration: AdConfiguration): Boolean =
            adConfiguration.parseErrors.firstOrNull()?.reason == ParseIssue.Reason.ERROR_CONFIG
    }
}
