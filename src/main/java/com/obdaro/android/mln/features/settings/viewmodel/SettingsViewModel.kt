/*
 * Backs the settings screen by reading and writing the autoplay and weather-unit choices in the
 * app's shared preferences and mirroring them in SettingsUiState. Loading passes the stored
 * strings through the mappers to get enums. Saving maps the chosen option position both to the
 * stored string and to the enum, so the stored preference and the UI state match. Saving the
 * weather unit also pushes the matching temperature unit into the weather module's state.
 */
package com.obdaro.android.mln.features.settings.viewmodel

import android.content.Context
import android.content.SharedPreferences

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel

import com.obdaro.android.mln.R
import com.obdaro.android.mln.analytics.usecases.CustomEventDataMapper
import com.obdaro.android.mln.analytics.usecases.TrackEventUseCase
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.features.settings.views.composables.model.mapper.AutoPlayVideosMapper
import com.obdaro.android.mln.features.settings.views.composables.model.mapper.WeatherUnitMapper
import com.obdaro.android.mln.session.MLNSession

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val trackEventUseCase: TrackEventUseCase
) : ViewModel() {

    /**
     * The setters below change fields on this object in place and do not replace it.
     */
    var uiState by mutableStateOf(SettingsUiState())

    fun loadAutoPlayVideoInitialValue(context: Context) {
        val sharedPreferences: SharedPreferences =
            MobileLocalNews.getSharedPreferences(context)

        // Autoplay video options
        val autoplayValuePreferences = sharedPreferences.getString(
            context.getString(R.string.cnt_autoplay), null 
        )
        // A missing preference reaches the mapper as an empty string, so the mapper chooses the
        // value used when nothing is stored.
        uiState.videoAutoPlayState = AutoPlayVideosMapper.mapAutoPlayVideosPreferenceToEnum(
            context,
            autoplayValuePreferences ?: ""
        )

        // Weather unit
        val weatherUnitValuePreference = sharedPreferences.getString(
            context.getString(R.string.PREFS_SETTING_WEATHER_UNITS), null
        )
        // An unset weather unit uses the same empty-string fallback as autoplay.
        uiState.weatherUnitTypeSate = WeatherUnitMapper.mapWeatherPreferenceToEnum(
            context,
            weatherUnitValuePreference ?: ""
        )
    }

    fun saveAutoPlayVideosSetting(context: Context, optionPosition: Int) {
        val sharedPreferences: SharedPreferences =
            MobileLocalNews.getSharedPreferences(context)

        val preference = context.getString(R.string.cnt_autoplay)
        val value = AutoPlayVideosMapper.mapAutoPlayVideoPositionToPreferenceValue(
            context,
            optionPosition
        )
        // apply writes in the background, and the UI state update below does not wait for the
        // write to finish.
        sharedPreferences.edit().putString(preference, value).apply()
        uiState.videoAutoPlayState = AutoPlayVideosMapper.mapAutoPlayVideoPositionToEnum(
            optionPosition
        )
    }

    fun saveWeatherUnitSetting(context: Context, optionPosition: Int) {
        val sharedPreferences: SharedPreferences =
            MobileLocalNews.getSharedPreferences(context)

        sharedPreferences.edit()
            .putString(
                context.getString(R.string.PREFS_SETTING_WEATHER_UNITS),
                WeatherUnitMapper.mapWeatherUnitPositionToPreferenceValue(
                    context, optionPosition
                )
            )
            .apply()
        val weatherUnitType = WeatherUnitMapper.mapWeatherUnitPositionToEnum(optionPosition)
        uiState.weatherUnitTypeSate = weatherUnitType

        val newUnit = WeatherUnitMapper.mapWeatherUnitTypeToTemperatureUnit(weatherUnitType)
        // Changes the weather module's in-memory unit directly, alongside the saved preference.
        MobileLocalNews.getWeatherModule().state.temperatureUnit = newUnit
    }

    /**
     * Reports the same settings screen view twice, once as a session event and once as a custom
     * event through trackEventUseCase.
     */
    fun trackEvent(context: Context) {
        val mlnSession = MLNSession.getExistingInstance(context)
        val event = mlnSession.eventFactory.createSettingScreenViewEvent()
        mlnSession.recordEvent(event)

        trackEventUseCase(CustomEventDataMapper.mapSettingScreenViewEvent())
    }
}
