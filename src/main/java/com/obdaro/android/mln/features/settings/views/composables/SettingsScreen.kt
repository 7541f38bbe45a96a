/*
 * Does no navigation itself: the three flags decide which rows appear, and every row that leaves
 * the screen calls its callback. The view model's uiState both labels the autoplay and weather
 * rows and carries the flags that open their dialogs. A LaunchedEffect loads the stored autoplay
 * value and tracks an event when the screen enters composition, and the two dialogs, composed
 * after the Column, read their selected index from the same state.
 */
package com.obdaro.android.mln.features.settings.views.composables

import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import com.obdaro.android.mln.BuildConfig
import com.obdaro.android.mln.R
import com.obdaro.android.mln.features.settings.model.VideoAutoPlayType
import com.obdaro.android.mln.features.settings.model.WeatherUnitType
import com.obdaro.android.mln.features.settings.viewmodel.SettingsViewModel
import com.obdaro.android.mln.utils.style.kBackgroundColor
import com.obdaro.android.mln.utils.style.kSettingsBottomPadding
import com.obdaro.android.mln.utils.style.kSettingsEndPadding
import com.obdaro.android.mln.utils.style.kSettingsScapeBetweenText
import com.obdaro.android.mln.utils.style.kSettingsStartPadding
import com.obdaro.android.mln.utils.style.kSettingsTopPadding
import com.obdaro.android.mln.utils.style.kStaticPrimaryColor
import com.obdaro.android.mln.utils.uicomponents.CustomToolbar

/**
 * The app's settings screen: notification settings, alert customisation (when push can be
 * customised), the video autoplay and weather unit choices (each through its dialog), help,
 * feedback, the privacy entries (when CCPA or an external privacy provider is live) and the debug
 * menu (in debug mode), then the app's version. The entries that leave the screen are handed to
 * the hosting fragment.
 */
@Composable
fun SettingsScreen(
    customizeAlerts: Boolean,
    showDebugMenu: Boolean,
    showPrivacySettings: Boolean,
    onPushSettingsClicked: () -> Unit,
    onCustomizeAlertsClicked: () -> Unit,
    onHelpClicked: () -> Unit,
    onDebugMenuClicked: () -> Unit,
    onFeedbackClicked: () -> Unit,
    onPrivacySettingsClicked: () -> Unit,
    onPrivacyPolicyClicked: () -> Unit,
    viewModel: SettingsViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    // The Unit key runs this once per entry into composition, not on each recomposition, so
    // leaving and re-entering the composition runs it again.
    LaunchedEffect(Unit) {
        viewModel.loadAutoPlayVideoInitialValue(context)
        viewModel.trackEvent(context)
    }
    val uiState = viewModel.uiState
    // Each title is kept in one val because the same string heads both the row and its dialog,
    // which keeps the two in step.
    val autoPlayTitle = "Autoplay videos"
    val weatherUnitTitle = "Weather units"

    Column(modifier = Modifier.fillMaxSize().background(kBackgroundColor)) {
        // Back goes through the activity's dispatcher so that any registered back callbacks handle
        // it; a context that is not a ComponentActivity makes the button do nothing.
        CustomToolbar(
            title = "Settings",
            onBackButtonClick = { (context as? ComponentActivity)?.onBackPressedDispatcher?.onBackPressed() },
        )
        // Only the rows scroll, and the toolbar above stays put.
        Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
            SettingsItem(stringResource(R.string.notification_settings_menu), onClick = onPushSettingsClicked)
            if (customizeAlerts) {
                SettingsItem("Customize alerts", onClick = onCustomizeAlertsClicked)
            }
            SettingsItem(autoPlayTitle, autoPlayLabel(uiState.videoAutoPlayState)) {
                // Opening the dialog is just setting this flag on uiState, and nothing is called
                // on the view model.
                uiState.isVideoAutoPlayModalVisible = true
            }
            SettingsItem(weatherUnitTitle, weatherUnitLabel(uiState.weatherUnitTypeSate)) {
                uiState.isWeatherUnitModalVisible = true
            }
            SettingsItem("Help", onClick = onHelpClicked)
            SettingsItem("Send feedback", onClick = onFeedbackClicked)
            // One flag controls both privacy rows, so they appear and disappear together.
            if (showPrivacySettings) {
                SettingsItem("Privacy settings", onClick = onPrivacySettingsClicked)
                SettingsItem("Privacy policy", onClick = onPrivacyPolicyClicked)
            }
            if (showDebugMenu) {
                SettingsItem(stringResource(R.string.debug_enabled), onClick = onDebugMenuClicked)
            }
            // The version row has an empty handler, so it still shows click feedback but does
            // nothing.
            SettingsItem("Version", BuildConfig.VERSION_NAME, onClick = {})
        }
    }

    // The dialogs show themselves while their flag in the UI state is set; their option order is
    // the order of the enums.
    SettingsVideoAutoPlayDialog(viewModel, autoPlayTitle, uiState.videoAutoPlayState.ordinal)
    SettingsWeatherUnitDialog(viewModel, weatherUnitTitle, uiState.weatherUnitTypeSate.ordinal)
}

/**
 * An exhaustive when over the enum, so adding a new autoplay type fails to compile until it gets a
 * label here.
 */
@Composable
private fun autoPlayLabel(type: VideoAutoPlayType): String = stringResource(
    when (type) {
        VideoAutoPlayType.ENABLED -> R.string.enabled
        VideoAutoPlayType.WIFI_ONLY -> R.string.wifi_only
        VideoAutoPlayType.DISABLED -> R.string.disabled
    }
)

/**
 * Uses the same pattern for weather units, so each enum value gets its own string resource label.
 */
@Composable
private fun weatherUnitLabel(type: WeatherUnitType): String = stringResource(
    when (type) {
        WeatherUnitType.CELSIUS -> R.string.celsius
        WeatherUnitType.FAHRENHEIT -> R.string.fahrenheit
    }
)

/** One row: a title, an optional current value under it, and a divider below. */
@Composable
private fun SettingsItem(title: String, value: String? = null, onClick: () -> Unit) {
    // clickable comes before padding, so the padded area responds to taps too, and the Divider
    // sits outside the clickable Column.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(
                start = kSettingsStartPadding,
                end = kSettingsEndPadding,
                top = kSettingsTopPadding,
                bottom = kSettingsBottomPadding,
            )
    ) {
        Text(text = title, style = MaterialTheme.typography.body1, color = kStaticPrimaryColor)
        // A null value skips both the spacer and the second line, so rows without a value are
        // shorter.
        if (value != null) {
            Spacer(modifier = Modifier.height(kSettingsScapeBetweenText))
            Text(text = value, style = MaterialTheme.typography.body2)
        }
    }
    Divider()
}
