/*
 * Converts the weather unit setting between three forms: WeatherUnitType, the dialog's option
 * index, and the stored string, which is the name of a WeatherService.Units constant. Every
 * conversion goes through mapWeatherUnitTypeToTemperatureUnit, so the stored string and the enum
 * stay in step. The reverse lookup scans optionOrder and compares each type's Units name with the
 * stored value. Every path falls back to Fahrenheit, so any input yields a type.
 */
package com.obdaro.android.mln.features.settings.views.composables.model.mapper

import android.content.Context
import com.obdaro.android.mln.features.settings.model.WeatherUnitType
import com.obdaro.mlndata.weather.service.WeatherService

/**
 * Maps the weather unit setting between its stored value (the name of the weather service's
 * unit, as the live weather state stores it), the settings dialog's option index (Celsius,
 * Fahrenheit) and [WeatherUnitType].
 */
object WeatherUnitMapper {

    /**
     * The index in this list is the dialog position, with 0 for Celsius and 1 for Fahrenheit.
     * Reordering it changes what every position means.
     */
    private val optionOrder = listOf(WeatherUnitType.CELSIUS, WeatherUnitType.FAHRENHEIT)

    /** An empty or unknown value means Fahrenheit, the weather state's default. */
    @Suppress("UNUSED_PARAMETER")
    fun mapWeatherPreferenceToEnum(context: Context, value: String): WeatherUnitType =
        optionOrder.firstOrNull { mapWeatherUnitTypeToTemperatureUnit(it).name == value } ?: WeatherUnitType.FAHRENHEIT

    /**
     * Position 0 gives "METRIC". An out-of-range position such as 5 falls back to Fahrenheit and
     * gives "IMPERIAL".
     */
    @Suppress("UNUSED_PARAMETER")
    fun mapWeatherUnitPositionToPreferenceValue(context: Context, position: Int): String =
        mapWeatherUnitTypeToTemperatureUnit(mapWeatherUnitPositionToEnum(position)).name

    /** An index outside the dialog's options means Fahrenheit. */
    fun mapWeatherUnitPositionToEnum(position: Int): WeatherUnitType =
        optionOrder.getOrElse(position) { WeatherUnitType.FAHRENHEIT }

    /**
     * The when has no else branch, so a new WeatherUnitType will not compile until it is mapped
     * here.
     */
    fun mapWeatherUnitTypeToTemperatureUnit(type: WeatherUnitType): WeatherService.Units = when (type) {
        WeatherUnitType.CELSIUS -> WeatherService.Units.METRIC
        WeatherUnitType.FAHRENHEIT -> WeatherService.Units.IMPERIAL
    }
}
