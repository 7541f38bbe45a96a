/*
 * Lists the two temperature units the weather setting can take.
 */
package com.obdaro.android.mln.features.settings.model

enum class WeatherUnitType {
    CELSIUS,
    FAHRENHEIT
}
