/*
 * Holds the settings screen's observable state: whether each of the two option dialogs is shown,
 * the chosen value of each, and a debug flag.
 */
package com.obdaro.android.mln.features.settings.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.obdaro.android.mln.features.settings.model.VideoAutoPlayType
import com.obdaro.android.mln.features.settings.model.WeatherUnitType

class SettingsUiState {
    var isVideoAutoPlayModalVisible by mutableStateOf(false)
    /**
     * These defaults last until SettingsViewModel.loadAutoPlayVideoInitialValue overwrites them
     * from preferences.
     */
    var videoAutoPlayState by mutableStateOf(VideoAutoPlayType.ENABLED)
    var isWeatherUnitModalVisible by mutableStateOf(false)
    var weatherUnitTypeSate by mutableStateOf(WeatherUnitType.FAHRENHEIT)
    var isDebugModeEnabled by mutableStateOf(false)

}
