/*
 * Immutable value types, one per supported ad network, grouped under a sealed base so a when over
 * them is exhaustive. Each subclass fixes its type constant and carries only the fields its
 * network uses; the mappers build them and placements refer to them by id.
 */
package com.obdaro.ads.config

import com.obdaro.ads.config.constants.NetworkType

/**
 * An ad network read from the ad config, with the settings its network factory needs; placements
 * name it by [id]. Time outs are in seconds.
 */
sealed class AdNetworkConfig {
    abstract val id: String
    /**
     * Fixed by each subclass, so it always matches the concrete class.
     */
    abstract val type: NetworkType

    /**
     * headerNetworkId, when set, is the id of a HeaderNetworkConfig; appOpenTemplateId may be
     * absent.
     */
    data class DFP(
        override val id: String,
        val adUnitId: String,
        val bannerRotationDelay: Int,
        val appOpenTemplateId: String?,
        val headerNetworkId: String?,
        val attachAdId: Boolean,
        val attachLocation: Boolean,
        val timeOut: Int
    ) : AdNetworkConfig() {
        override val type: NetworkType get() = NetworkType.DFP
    }

    data class MLN(
        override val id: String,
        val requestUrl: String,
        val impressionUrl: String,
        val clickUrl: String,
        val bannerRotationDelay: Int,
        val timeOut: Int
    ) : AdNetworkConfig() {
        override val type: NetworkType get() = NetworkType.MLN
    }

    data class Facebook(
        override val id: String,
        val placement: String,
        val timeOut: Int
    ) : AdNetworkConfig() {
        override val type: NetworkType get() = NetworkType.FACEBOOK
    }

    /**
     * The only network here without a time out.
     */
    data class Vast(
        override val id: String,
        val url: String,
        val headerNetworkId: String?
    ) : AdNetworkConfig() {
        override val type: NetworkType get() = NetworkType.VAST
    }

    /**
     * [sectionUrls] maps a subcategory id to the Nativo section url served in that subcategory.
     */
    data class Nativo(
        override val id: String,
        val sectionUrls: Map<String, String>,
        val timeOut: Int
    ) : AdNetworkConfig() {
        override val type: NetworkType get() = NetworkType.NATIVO
    }

    /**
     * All Taboola settings are plain strings, kept as read.
     */
    data class Taboola(
        override val id: String,
        val publisher: String,
        val mode: String,
        val placement: String,
        val pageType: String,
        val targetType: String,
        val timeOut: Int
    ) : AdNetworkConfig() {
        override val type: NetworkType get() = NetworkType.TABOOLA
    }
}
