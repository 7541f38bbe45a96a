/*
 * Sealed model of one resolved ad slot. Every variant exposes the network waterfall and the
 * targeting. Stream adds its spacing rules and Default covers every other slot. NONE gives callers
 * empty lists rather than null when a slot is absent.
 */
package com.obdaro.ads.config

/**
 * One ad slot of a context: the networks to ask in order (the waterfall) and the extra targeting
 * sent with each request.
 */
sealed class PlacementConfig {
    abstract val networkOrder: List<NetworkOrderEntry>
    abstract val targeting: Map<String, String>

    /**
     * A network of the waterfall, by ad network id, with its optional request parameter.
     */
    data class NetworkOrderEntry(val id: String, val requestParameter: AdNetworkParameter?)

    /**
     * In-stream ads: the first ad goes at [firstPlacement], later ones at least [minimumSpacing]
     * items apart.
     */
    data class Stream(
        override val networkOrder: List<NetworkOrderEntry>,
        override val targeting: Map<String, String>,
        val minimumSpacing: Int,
        val firstPlacement: Int
    ) : PlacementConfig()

    /**
     * Every placement without settings of its own.
     */
    data class Default(
        override val networkOrder: List<NetworkOrderEntry>,
        override val targeting: Map<String, String>
    ) : PlacementConfig()

    /**
     * No placement configured: no networks, no targeting.
     */
    object NONE : PlacementConfig() {
        // An empty waterfall, so there is no network to ask for this slot.
        override val networkOrder: List<NetworkOrderEntry> = emptyList()
        override val targeting: Map<String, String> = emptyMap()
    }
}
