/*
 * Fixed set of screen kinds; the constant names double as config keys and targeting values.
 */
package com.obdaro.ads.config.constants

/**
 * The screen an ad is shown in; the keys of the ad config's "placements" object and the AD_CONTEXT
 * targeting value.
 */
enum class ContextId {
    APP_OPEN,
    FRONT_PAGE,
    CATEGORY,
    ARTICLE,
    MEDIA
}
