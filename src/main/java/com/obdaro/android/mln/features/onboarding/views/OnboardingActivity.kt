/*
 * Runs the first-run setup flow across push, topic, weather-location and CCPA pages held in a
 * ViewPager. newIntent decides which pages apply and passes them as extras, onCreate builds the
 * adapter from them, and continueOnboarding and backOnBoarding move through them. Fragments record
 * choices with setPushUpdate and setLocationUpdate, or through CommitListener callbacks.
 * onOnboardingCompleted commits those choices to push, weather and stored preferences, then
 * finishes. The activity also answers the location permission state and requests for the weather
 * presenter, keeping the waiting receiver until the system result arrives.
 */
package com.obdaro.android.mln.features.onboarding.views

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.activity.RouterActivity
import com.obdaro.android.mln.app.fragment.pushsettings.buttons.ButtonData
import com.obdaro.android.mln.app.fragment.pushsettings.buttons.ButtonViewHolder
import com.obdaro.android.mln.application.MLNBaseActivity
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.Persistence
import com.obdaro.android.mln.features.onboarding.interactor.PermissionInteractor
import com.obdaro.android.mln.features.onboarding.interactor.PermissionState
import com.obdaro.android.mln.features.onboarding.views.adapters.OnboardingAdapter
import com.obdaro.android.mln.features.onboarding.views.fragments.OnboardingCcpaFragment
import com.obdaro.android.mln.features.onboarding.views.fragments.OnboardingTopicSelectionFragment
import com.obdaro.android.mln.features.privacymanager.PrivacyManager
import com.obdaro.android.mln.features.privacymanager.repository.onetrust.OneTrustRepository
import com.obdaro.android.mln.push.PushUtils
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import com.obdaro.mlndata.content.util.RxDataUtils
import com.google.android.material.tabs.TabLayout
import java.util.ArrayList
import timber.log.Timber

/**
 * Onboarding and firstrun configuration activity.  Creates and manages user interaction and display of:
 * - push notification setup
 * - topic selection setup
 * - location setup (and permissions)
 * - ccpa setup
 *
 * Each page is provided by the [OnboardingAdapter], which is configured from the incoming bundle of Extras.
 */
class OnboardingActivity : MLNBaseActivity(), ButtonViewHolder.ButtonActivity, PermissionInteractor {

    companion object {
        @JvmStatic
        fun newIntent(context: Context): Intent? {
            val pushModule = MobileLocalNews.getPushModule()
            val weatherModule = MobileLocalNews.getWeatherModule()
            val cModule = MobileLocalNews.getComplianceModule()
            val settingRetriever = MobileLocalNews.getSettingRetriever()
            val sharedPreferences = MobileLocalNews.getSharedPreferences(context)
            val devicePushSupported = pushModule.doesAppSupportPush() && pushModule.doesDeviceSupportPush()
            val hasUserOnboardedWithChannels = pushModule.pushManager.topicManager.allSubscriptions.isNotEmpty()

            val isWeatherWidgetHidden = settingRetriever
                    .getSettingForKey("HIDE_WEATHER_WIDGET", RxDataUtils.STRING_AS_BOOLEAN)
                    .or(false)

            // True when the user has subscriptions but the stored flag for onboarding with
            // channels was never set, which shows the push page again.
            val previousNoOnboardedChannelsAndNewTopics = hasUserOnboardedWithChannels &&
                    !Persistence.hasUserOnboardedWithChannels(sharedPreferences)
            val showPushSetup =
                    devicePushSupported && (!Persistence.hasUserOnboarded(sharedPreferences) || previousNoOnboardedChannelsAndNewTopics)

            // The location page needs push support, weather alerts or a visible weather widget,
            // and no earlier weather prompt.
            val showLocationSetup =
                    (devicePushSupported && (weatherModule.isWeatherAlertsEnabled || !isWeatherWidgetHidden)
                            && !Persistence.wasUserPromptedForWeather(sharedPreferences))

            // An external privacy provider always shows the CCPA step; otherwise the config must
            // be live and want a warm welcome, and CCPA must not yet have been shown.
            val showCCPASetup = MLNSession.getExistingInstance(context).privacyManager.useExternProvider ||
                    (cModule.ccpaConfig.isLive && cModule.ccpaConfig.shouldShowWarmWelcome && !Persistence.hasShownCcpa(sharedPreferences))

            Timber.d("Onboarding push: $showPushSetup, location: $showLocationSetup, ccpa: $showCCPASetup")
            if (!showPushSetup && !showLocationSetup && !showCCPASetup) {
                return null
            }

            return Intent(context, OnboardingActivity::class.java).apply {
                putExtra(EXTRA_HAS_CHANNELS, hasUserOnboardedWithChannels)
                putExtra(EXTRA_SHOW_PUSH, showPushSetup)
                putExtra(EXTRA_SHOW_LOCATION, showLocationSetup)
                putExtra(EXTRA_SHOW_CCPA, showCCPASetup)
            }
        }

        private const val EXTRA_HAS_CHANNELS = "EXTRA_HAS_CHANNELS"
        private const val EXTRA_SHOW_PUSH = "EXTRA_SHOW_PUSH"
        private const val EXTRA_SHOW_LOCATION = "EXTRA_SHOW_WEATHER"
        private const val EXTRA_SHOW_CCPA = "EXTRA_SHOW_CCPA"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skips all setup when the base class has already started finishing.
        if (isFinishing) return

        setContentView(R.layout.activity_onboarding)
        val tinter = MobileLocalNews.getAppThemeTinter()
        tinter.tintActivity(this, null)

        privacyManager = MLNSession.getExistingInstance(this@OnboardingActivity).privacyManager
        val isCCPAEnabled = (intent?.extras?.getBoolean(EXTRA_SHOW_CCPA)) ?: false

        adapter = OnboardingAdapter(
                tinter.color, supportFragmentManager,
                (intent?.extras?.getBoolean(EXTRA_HAS_CHANNELS)) ?: false,
                (intent?.extras?.getBoolean(EXTRA_SHOW_PUSH)) ?: false,
                (intent?.extras?.getBoolean(EXTRA_SHOW_LOCATION)) ?: false, isCCPAEnabled, privacyManager.useExternProvider)

        viewPager = findViewById(R.id.viewpager)
        viewPager.pageMargin = 0
        viewPager.adapter = adapter
        viewPager.addOnPageChangeListener(pageListener)

        tabLayout = findViewById(R.id.tablayout)
        tabLayout.setupWithViewPager(viewPager)

        // With at most one page the tab strip is hidden; when CCPA is enabled, the CCPA step opens
        // through the privacy provider's own screen.
        if (adapter.count == 0 || adapter.count == 1) {
            tabLayout.visibility = View.GONE
            if (isCCPAEnabled) {
                showCcpaView(true)
            }
        } else {
            // Tab ripple uses the theme color when enabled and grey when disabled, matching tabs
            // pageListener disables.
            val states = arrayOf(
                    intArrayOf(android.R.attr.state_enabled),
                    intArrayOf(-android.R.attr.state_enabled) // disabled
            )
            val colors = intArrayOf(
                    MobileLocalNews.getAppThemeTinter().color,
                    Color.parseColor("#d8d8d8") // disabled
            )
            tabLayout.setTabRippleColor(ColorStateList(states, colors))
        }
    }

    override fun onStart() {
        super.onStart()
        // Only the external provider with the OneTrust repository delivers consent through a
        // broadcast, and its result ends onboarding via onExternProviderFinish.
        if (privacyManager.useExternProvider && privacyManager.privacyProvider is OneTrustRepository) {
            val intentFilter = IntentFilter("OTConsentUpdated")
            privacyManager.privacyProvider!!.let {
                val broadCastReceiver = (it as OneTrustRepository).createBroadcasterReceiver { isAccepted ->
                    this.onExternProviderFinish(isAccepted)
                }
                registerReceiver(broadCastReceiver, intentFilter)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Uses the same condition as onStart, so it unregisters only in the case where onStart
        // registered.
        if (privacyManager.useExternProvider && privacyManager.privacyProvider is OneTrustRepository) {
            privacyManager.privacyProvider!!.let {
                unregisterReceiver((it as OneTrustRepository).otConsentUpdatedBroadCastReceiver)
            }
        }
    }

    override fun onBackPressed() {
        // Back on the first page leaves through the router's quit intent instead of closing
        // onboarding.
        if (viewPager.currentItem == 0) {
            startActivity(RouterActivity.newQuitIntent(this))
        } else {
            viewPager.currentItem = viewPager.currentItem - 1
        }
    }

    private val kClassTag = OnboardingActivity::class.java

    /**
     * Replaced by a new list on every change rather than mutated, so iterating the old list in
     * doneOnboarding is not disturbed by removals.
     */
    private var commitListeners: List<CommitListener> = emptyList()
    private var locationUpdate: LocationUpdate? = null
    private var pushUpdate: PushUpdate? = null
    private var ccpaUpdate: CcpaUpdate? = null
    /**
     * Non-null only between requestPermission and its result; permissionState reports REQUESTED
     * while it is set.
     */
    private var permissionReceiver: PermissionInteractor.Receiver? = null

    private lateinit var adapter: OnboardingAdapter
    private lateinit var viewPager: ViewPager
    private lateinit var tabLayout: TabLayout
    private lateinit var privacyManager: PrivacyManager


    private val pageListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {}

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        // On topic selection and CCPA pages all tab views are disabled, so those pages can only be
        // left through their own actions.
        override fun onPageSelected(position: Int) {
            val fragment = adapter.getItem(position)
            val disableTouch = fragment is OnboardingTopicSelectionFragment ||
                    fragment is OnboardingCcpaFragment
            (0 until tabLayout.tabCount).map {
                tabLayout.getTabAt(it)?.view
            }.forEach {
                it?.isEnabled = !disableTouch
            }
        }
    }

    interface CommitListener {
        fun onCommitChanges(onboarding: OnboardingActivity)
    }

    /**
     * Order matters: a pending request wins, then a never-asked stored flag gives NONE even if
     * access was granted elsewhere, and GRANTED needs both fine and coarse location.
     */
    override fun permissionState(): PermissionState {
        val hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
        val permissionRequested =
                Persistence.getLocationPermissionRequested(MobileLocalNews.getSharedPreferences(this))
        return when {
            permissionReceiver != null -> PermissionState.REQUESTED
            !permissionRequested -> PermissionState.NONE
            hasPermission -> PermissionState.GRANTED
            else -> PermissionState.DENIED
        }
    }

    /**
     * The rationale flag is only logged; the system dialog is always requested for both location
     * permissions.
     */
    override fun requestPermission(listener: PermissionInteractor.Receiver) {
        permissionReceiver = listener
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.ACCESS_FINE_LOCATION
                )
        ) {
            Timber.i("Permission request flagged that we should show rationale")
        }
        ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
                kLocationRequestCode
        )
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // The receiver is cleared before the callback, so permissionState inside
            // onPermissionResult is GRANTED or DENIED rather than REQUESTED; granted needs every
            // entry in grantResults granted.
            kLocationRequestCode -> {
                Persistence.setLocationPermissionRequested(MobileLocalNews.getSharedPreferences(this))
                val rec = permissionReceiver
                permissionReceiver = null
                rec?.onPermissionResult(grantResults.all { it == PackageManager.PERMISSION_GRANTED })
            }
        }
    }

    override fun onButtonPressed(purpose: ButtonData.Purpose) {
        when (purpose) {
            // Enabling push also unlocks topic selection if the current page is that fragment.
            ButtonData.Purpose.ENABLE_PUSH -> {
                MobileLocalNews.getPushModule().pushManager.isPushEnabled = true
                val page = adapter.getItem(viewPager.currentItem)
                val topics = (page as? OnboardingTopicSelectionFragment)
                topics?.enableSelection()
            }
        }
    }

    internal fun addListener(listener: CommitListener) {
        val listeners = ArrayList<CommitListener>()
        listeners.addAll(commitListeners)
        listeners.add(listener)
        commitListeners = listeners
    }

    /**
     * Besides removing the listener by identity, this also calls its onCommitChanges.
     */
    private fun removeListener(listener: CommitListener) {
        commitListeners =
            ArrayList(commitListeners.filterNot { it === listener })
        listener.onCommitChanges(this)
    }

    /**
     * A no-op on the first page.
     */
    internal fun backOnBoarding() {
        val currentPage = viewPager.currentItem - 1
        if (currentPage < 0) return
        viewPager.setCurrentItem(currentPage, true)
    }

    /**
     * With an external provider the adapter holds no CCPA fragment, so one extra step is counted.
     * Example: push, location and CCPA pages with an external provider give fragments [push,
     * location], ccpaIndex 2 and count 3; leaving page 1 reaches 2, which equals ccpaIndex and
     * opens the provider screen.
     */
    internal fun continueOnboarding() {
        val isCCPAEnabled = MLNSession.getExistingInstance(this@OnboardingActivity).privacyManager.useExternProvider
        val count = if (isCCPAEnabled && adapter.ccpaIndex != -1) adapter.count + 1 else adapter.count
        val currentPage = viewPager.currentItem + 1
        if (currentPage < count) {
            if (currentPage == adapter.ccpaIndex) {
                showCcpaView()
            } else {
                viewPager.setCurrentItem(currentPage, true)
            }
        } else {
            onOnboardingCompleted()
        }
    }

    /**
     * Listeners run first so updates they record are included; push is committed before location
     * because commitLocationUpdate reads pushUpdate.enableAlerts.
     */
    internal fun onOnboardingCompleted() {
        Timber.i("Onboarding complete, notifying fragments")
        doneOnboarding()

        val prefs = MobileLocalNews.getSharedPreferences(this)

        Timber.d("$kClassTag Committing updates (push:$pushUpdate, local:$locationUpdate, ccpa:$ccpaUpdate)")

        pushUpdate?.let { commitPushUpdate(it, prefs) }
        locationUpdate?.let { commitLocationUpdate(it, prefs) }
        if (ccpaUpdate != null) updateCcpaCardVisibility(prefs)

        finish()
    }

    /**
     * Records push as declined and commits right away. If weather content exists and weather was
     * never prompted, the default channel is committed with enableAlerts true; since
     * pushUpdate.enableAlerts is false, it is added without push.
     */
    internal fun skipPush() {
        val prefs = MobileLocalNews.getSharedPreferences(this)
        pushUpdate = PushUpdate(false, intent.getBooleanExtra(EXTRA_HAS_CHANNELS,
                false))

        val weatherModule = MobileLocalNews.getWeatherModule()

        // If weather content present and weather hasn't prompted, use the default channel
        if (weatherModule.isWeatherContentPresent && !Persistence.wasUserPromptedForWeather(
                        prefs))
            locationUpdate = LocationUpdate(
                    selectedChannel = weatherModule.state.defaultChannel, enableAlerts = true)

        Timber.d("Skipping Onboarding Push. Committing default updates for push:${pushUpdate != null} and Weather:${locationUpdate != null}")
        pushUpdate?.let { commitPushUpdate(it, prefs) }
        locationUpdate?.let { commitLocationUpdate(it, prefs) }

        // CCPA still follows a skipped push when configured; otherwise onboarding ends here.
        if (adapter.ccpaIndex != -1) {
            showCcpaView()
        } else {
            doneOnboarding()
            finish()
        }
    }

    /**
     * Setting ccpaUpdate marks CCPA as shown when onOnboardingCompleted runs. The provider path
     * finishes onboarding from its callback; if no provider is set, nothing happens.
     */
    private fun showCcpaView(skipInNative:Boolean = false) {
        ccpaUpdate = CcpaUpdate()
        val privacyManager = MLNSession.getExistingInstance(this).privacyManager

        if (privacyManager.useExternProvider || skipInNative) {
            privacyManager.privacyProvider?.showOnBoardingScreen(this) {
                onOnboardingCompleted()
            }
        } else {
            viewPager.setCurrentItem(adapter.ccpaIndex, true)
        }
    }

    /**
     * Called from the consent broadcast; tracking is updated before completion commits pending
     * updates and finishes.
     */
    internal fun onExternProviderFinish(isPrivacyAccepted: Boolean) {
        MLNSession.getExistingInstance(this).privacyManager.updateTracking(this, isPrivacyAccepted)
        onOnboardingCompleted()
    }

    private fun doneOnboarding() {
        commitListeners.forEach { listener ->
            listener.onCommitChanges(this@OnboardingActivity)
            removeListener(listener)
        }
    }

    /**
     * Enabling push takes effect on the push manager at once, while the opt-in itself waits for
     * commitPushUpdate.
     */
    internal fun setPushUpdate(enablePushService: Boolean, hasSelectedChannel: Boolean) {
        if (enablePushService) {
            MobileLocalNews.getPushModule().pushManager.isPushEnabled = true
        }
        pushUpdate = PushUpdate(enablePushService, hasSelectedChannel)
    }

    internal fun setLocationUpdate(
            currentDeviceLocation: Location?,
            selectedChannel: WeatherContentChannel?,
            enablePush: Boolean,
            resolvedLocationChannel: WeatherContentChannel?
    ) {
        locationUpdate = LocationUpdate(currentDeviceLocation, selectedChannel, enablePush,
                resolvedLocationChannel)
    }

    /**
     * Sound and vibrate are read with a default of true and written back, storing that default.
     * Opt-out happens only when both the update and the global push setting are off; e.g. a
     * skipped push with global push already on still opts in.
     */
    private fun commitPushUpdate(update: PushUpdate, prefs: SharedPreferences) {
        Timber.i("Committing push update %s", update)

        val session = MLNSession.getExistingInstance(this)
        val pushModule = MobileLocalNews.getPushModule()
        val pushIsGlobalEnabled = pushModule.pushManager.isPushEnabled
        val soundKey = getString(R.string.PREFS_SETTINGS_NOTIFICATION_SOUND)
        val vibrateKey = getString(R.string.PREFS_SETTINGS_NOTIFICATION_VIBRATE)
        var isSound = prefs.getBoolean(soundKey, true)
        var isVibrate = prefs.getBoolean(vibrateKey, true)

        prefs.edit()
                .putBoolean(soundKey, isSound)
                .putBoolean(vibrateKey, isVibrate)
                .apply()
        if (!update.enableAlerts && !pushIsGlobalEnabled)
            PushUtils.optOut(session)
        else
            PushUtils.optIn(session)
        if (update.hasChannels) Persistence.setUserHasOnboardedWithChannels(prefs, true)

        // Mark push as configured no matter what
        Persistence.setUserHasOnboarded(prefs, true)
    }

    /**
     * Weather alerts need the push update, the location update and the global weather alerts
     * setting all on; with no pushUpdate the channel is tracked without push. A channel already
     * tracked has only its subscription changed, not a second add.
     */
    private fun commitLocationUpdate(update: LocationUpdate, prefs: SharedPreferences) {
        Timber.i("Committing location update %s", update)

        val weatherModule = MobileLocalNews.getWeatherModule()
        val weatherManager = MobileLocalNews.getPushModule().pushManager.weatherManager
        val state = weatherModule.state

        // Set current device location as detected location if it changed
        if (update.location != null && update.location != MobileLocalNews.getDetectedLocation()) {
            Timber.d("Setting app detected location")
            MobileLocalNews.getInstance(this).setDetectedLocation(update.location)
        }

        // Set resolved location channel if new
        if (update.resolvedChannel != null && update.resolvedChannel != state.resolvedLocationChannel?.orNull()) {
            Timber.d("Setting resolved channel to %s", update.resolvedChannel)
            state.setResolvedLocationChannel(update.resolvedChannel)
        }

        // Determine selected channel, default to resolved (could also be null)
        val selectedChannel = update.selectedChannel ?: update.resolvedChannel
        val isPushEnabled = (pushUpdate?.enableAlerts ?: false) && update.enableAlerts
        val isWeatherAlertsGloballyEnabled = weatherModule.isWeatherAlertsEnabled
        val enablePushForLocation = isPushEnabled && isWeatherAlertsGloballyEnabled

        // If there is a selected location, set it
        if (selectedChannel != null) {
            Timber.d("Adding channel (enablePush=$enablePushForLocation) $selectedChannel")
            // If the channel isn't tracked yet, add it, else update existing subscription
            if (!weatherManager.isTrackingChannel(selectedChannel.id)) {
                weatherManager.addChannel(selectedChannel, enablePushForLocation)
            } else {
                weatherManager.setSubscribed(selectedChannel.id, enablePushForLocation)
            }
        }

        // If a selected channel is different then the resolved, we manually set channel active,
        // otherwise the resolved / default channel is activated
        if (update.selectedChannel != null && update.selectedChannel != update.resolvedChannel) {
            Timber.d("Setting selected channel %s to active", update.selectedChannel)
            state.setChannelToActive(update.selectedChannel)
        } else {
            Timber.d("Setting resolved / default location as active")
            state.activateResolvedLocationChannel()
        }

        // Mark location as configured, no matter what
        Timber.d("setting user prompted for weather")
        Persistence.setUserPromptedForWeather(prefs, true)
    }

    private fun updateCcpaCardVisibility(prefs: SharedPreferences) {
        Timber.d("$kClassTag: Committing CCPA has shown")
        Persistence.setHasShownCcpa(prefs, true)
    }

    /**
     * Pending push choice; hasChannels sets the stored flag for onboarding with channels.
     */
    private data class PushUpdate(
            val enableAlerts: Boolean = false,
            val hasChannels: Boolean = false
    )

    /**
     * Pending weather choice; a null selectedChannel falls back to resolvedChannel when committed.
     */
    private data class LocationUpdate(
            val location: Location? = null,
            val selectedChannel: WeatherContentChannel? = null,
            val enableAlerts: Boolean = false,
            val resolvedChannel: WeatherContentChannel? = null
    )

    /**
     * Carries no data; only whether it is set matters.
     */
    private class CcpaUpdate

}

/**
 * Shared by requestPermission and onRequestPermissionsResult to match the location prompt's
 * result.
 */
private const val kLocationRequestCode = 1
