/*
 * Closed list of waterfall network types that an ad config entry may declare.
 */
package com.obdaro.ads.config.constants

/**
 * The ad networks an ad config entry may name in its "type" (exact upper-case names).
 */
enum class NetworkType {
    DFP,
    MLN,
    FACEBOOK,
    VAST,
    NATIVO,
    TABOOLA
}
