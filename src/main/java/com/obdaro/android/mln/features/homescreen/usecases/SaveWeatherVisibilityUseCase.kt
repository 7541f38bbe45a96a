/*
 * Stores the weather banner visibility as the debug override in shared preferences, which
 * HomeScreenViewModel then prefers over the remote HIDE_WEATHER_WIDGET setting.
 */
package com.obdaro.android.mln.features.homescreen.usecases

import android.content.Context
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.Persistence

/**
 * Use Case to save weather Visibility in shared prefs
 */
object SaveWeatherVisibilityUseCase {

    fun saveWeatherVisibility(context: Context, isVisible: Boolean) {
        val prefs = MobileLocalNews.getSharedPreferences(context)
        Persistence.setDebugWeatherBannerOverride(prefs, isVisible)
    }
}
