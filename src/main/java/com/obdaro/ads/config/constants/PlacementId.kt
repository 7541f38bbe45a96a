/*
 * Fixed set of slot kinds within a screen; the constant names are matched against config keys and
 * sent as targeting.
 */
package com.obdaro.ads.config.constants

/**
 * The slot of a screen an ad fills; the keys inside each context of the ad config's "placements"
 * object and the AD_TYPE targeting value.
 */
enum class PlacementId {
    APP_OPEN,
    IN_STREAM,
    BANNER,
    BOTTOM,
    FOOTER,
    FOLD,
    RELATED,
    VIDEO
}
