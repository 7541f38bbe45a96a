/*
 * Because the settings store these names, renaming a constant leaves stored values that no longer
 * match.
 */
package com.obdaro.android.mln.weather.radar.settings

/**
 * The base map style under the radar layers; stored by name in the radar settings.
 */
enum class MapType {
    STANDARD,
    SATELLITE,
    HYBRID
}
