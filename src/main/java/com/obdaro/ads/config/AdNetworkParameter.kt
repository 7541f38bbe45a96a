/*
 * A sealed hierarchy of request parameters; only DFP has kinds, and the mappers parse parameters
 * for DFP networks only.
 */
package com.obdaro.ads.config

/**
 * A per-placement request parameter for one network of a placement's waterfall.
 */
sealed class AdNetworkParameter {
    /**
     * DFP (Google Ad Manager): request a display ad of the given sizes, or a native ad.
     */
    sealed class Dfp : AdNetworkParameter() {
        data class Display(val adSizes: List<AdSize>) : Dfp()
        object Native : Dfp()

        enum class AdSize { BANNER, RECTANGLE }
    }
}
