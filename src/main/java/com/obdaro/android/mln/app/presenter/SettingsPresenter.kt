/*
 * Drives the settings screen. Flags are read once from settings and the injected modules at
 * construction, and attachView pushes them into the view. Later setter calls change state and
 * forward it to the view only while one is attached. Every view call goes through the nullable
 * viewRef, so calls made before attachView or after detachView still update state but skip the
 * view. Unit changes are written into the weather module's shared state, not kept locally.
 */
package com.obdaro.android.mln.app.presenter

import android.os.Build
import com.obdaro.android.mln.app.injection.ComplianceModule
import com.obdaro.android.mln.app.injection.PushModule
import com.obdaro.android.mln.app.injection.WeatherModule
import com.obdaro.android.mln.weather.data.CurrentWeatherState
import com.obdaro.mlndata.compliance.ccpa.CcpaConfiguration
import com.obdaro.mlndata.content.SettingRetriever
import com.obdaro.mlndata.content.util.RxDataUtils
import com.obdaro.mlndata.weather.service.WeatherService
import com.google.common.base.Strings
import com.ixrotor.android.mln.kotlin.extensions.WeakRef

class SettingsPresenter(
    settings: SettingRetriever,
    private val pushModule: PushModule,
    private val weatherModule: WeatherModule,
    private val complianceModule: ComplianceModule,
    private var inDebugMode: Boolean
) {

    /**
     * Can be null at any time, which is why every later view call uses a safe call.
     */
    private var viewRef: SettingsView? by WeakRef(null)
    private val isWeatherPresent: Boolean = weatherModule.isWeatherContentPresent
    private var weatherState: CurrentWeatherState = weatherModule.state
    /**
     * Computed once; with(PushModule) brings the companion into scope so canCustomizeAlerts can be
     * called with both modules.
     */
    private val canCustomize: Boolean = with(PushModule) { canCustomizeAlerts(pushModule, weatherModule) }
    /**
     * True when SUPPORT_EMAIL is absent or an empty string.
     */
    private val shouldHideContactSupport: Boolean = Strings.isNullOrEmpty(settings.getSettingForKey("SUPPORT_EMAIL").orNull())
    /**
     * A missing or absent key yields false, so branding is shown by default.
     */
    private val shouldHideDoAppBranding: Boolean = settings.getSettingForKey("HIDE_DOAPP_BRANDING", RxDataUtils.STRING_AS_BOOLEAN).or(false)


    private fun shouldEnablePushOptions(): Boolean {
        // Both conditions must hold; support for push alone does not enable the options.
        return pushModule.doesAppSupportPush() && pushModule.pushManager.isPushEnabled
    }

    fun setPushEnabled(shouldEnable: Boolean) {
        viewRef?.setPushEnabled(shouldEnable)
        // Options follow the push manager, not shouldEnable: passing true while the manager
        // reports push disabled turns the switch on but leaves the options disabled.
        viewRef?.setPushOptionsEnabled(shouldEnablePushOptions())
    }

    fun attachView(view: SettingsView) {
        this.viewRef = view
        // The push section needs an FCM token plus either general push or weather alerts;
        // otherwise the whole preference is hidden.
        if (pushModule.fcmPushToken.isPresent() && (pushModule.canPush || weatherModule.isWeatherAlertsEnabled)) {
            val enabled = pushModule.pushManager.isPushEnabled

            view.setPushEnabled(enabled)
            view.setPushOptionsEnabled(enabled)
            // On API 26 and above, the sound and vibrate rows and the switch are hidden; on older
            // versions, the push settings entry is hidden instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                view.hideSoundVibrate()
                view.hidePushSwitch()
            } else {
                view.hidePushSettings()
            }

            if (!canCustomize) {
                view.hideTopics()
            }
        } else {
            view.hidePushPreference()
        }

        if (!isWeatherPresent) {
            view.hideWeatherPreference()
        }

        // These steps run regardless of which push branch was taken.
        view.updateSelectedUnits(weatherState.temperatureUnit)
        view.hideDoAppBranding(shouldHideDoAppBranding)
        view.setDebugMode(inDebugMode)

        view.configureCcpa(complianceModule.ccpaConfig)
    }

    fun detachView() {
        this.viewRef = null
    }

    fun setWeatherUnits(units: WeatherService.Units) {
        // Writes into the module's shared state, so the change persists even when no view is
        // attached.
        this.weatherState.temperatureUnit = units
        viewRef?.updateSelectedUnits(units)
    }

    fun setAutoPlay(autoPlayValue: String) {
        viewRef?.updateAutoPlay(autoPlayValue)
    }

    fun setDebugMode(shouldEnableDebug: Boolean) {
        // Skips the view update when the value is unchanged.
        if (this.inDebugMode != shouldEnableDebug) {
            this.inDebugMode = shouldEnableDebug
            viewRef?.setDebugMode(this.inDebugMode)
        }
    }

    interface SettingsView {
        fun hidePushPreference()
        fun setPushEnabled(shouldEnable: Boolean)
        fun hidePushSettings()
        fun hidePushSwitch()
        fun hideSoundVibrate()
        fun hideTopics()
        fun setPushOptionsEnabled(shouldEnable: Boolean)
        fun hideWeatherPreference()
        fun updateSelectedUnits(units: WeatherService.Units)
        fun hideDoAppBranding(shouldHide: Boolean)
        fun setDebugMode(shouldShow: Boolean)
        fun configureCcpa(config: CcpaConfiguration)

        fun updateAutoPlay(autoPlayValue: String)
    }

}
