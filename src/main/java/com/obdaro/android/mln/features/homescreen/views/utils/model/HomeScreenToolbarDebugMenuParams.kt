/*
 * Callbacks and state for the toolbar debug menu. isWeatherVisible is a Compose MutableState, so
 * writing it recomposes its readers, and onStyleSelected can receive null as well as a StyleTypes
 * value.
 */
package com.obdaro.android.mln.features.homescreen.views.utils.model

import androidx.compose.runtime.MutableState
import com.obdaro.android.mln.features.homescreen.views.utils.StyleTypes

data class HomeScreenToolbarDebugMenuParams(
    val onSelectAppClick: () -> Unit,
    val onSetTintColorClick: () -> Unit,
    val isInvertedColor: Boolean,
    val onInvertTintColorClick: (Boolean) -> Unit,
    val isShowHiddenContentActive: Boolean,
    val onShowHiddenContentClick: (Boolean) -> Unit,
    val onReloadAppContentClick: () -> Unit,
    val onDeveloperSettingsClick: () -> Unit,
    val isWeatherVisible: MutableState<Boolean>,
    val onShowWeatherClick: (Boolean) -> Unit,
    val onStyleSelected: (StyleTypes?) -> Unit
)
