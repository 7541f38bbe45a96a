/*
 * Hosts the news front page: a Compose toolbar across the top and one of four fragment styles in a
 * shared container, chosen from the FRONT_PAGE_STYLE setting or from the tester debug menu.
 * onCreate inflates the layout, initialises the view model, composes the toolbar from params that
 * carry callbacks back into this activity, tints the window, and installs the default style only
 * on a fresh start. The debug actions (tint colour, inversion, hidden content, app id, reload)
 * store their choice in shared preferences or the app object, then restart either through
 * AppLoadingActivity or by relaunching this activity's own intent. onResume refreshes alerts and
 * subscription data and records a front-page view event with both the session and Firebase.
 */
package com.obdaro.android.mln.features.homescreen.views.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.Toast
import androidx.activity.viewModels
import androidx.compose.material.MaterialTheme
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.android.mln.BuildConfig
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.analytics.repository.mapper.FirebaseEventMapper
import com.obdaro.android.mln.analytics.usecases.TrackEventUseCase
import com.obdaro.android.mln.app.activity.SettingsActivity
import com.obdaro.android.mln.app.activity.TesterLoginActivity
import com.obdaro.android.mln.app.fragment.AppSelectionFragment
import com.obdaro.android.mln.app.interactor.AppListLoginInteractor
import com.obdaro.android.mln.application.InteractionWatchingActivity
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.Persistence
import com.obdaro.android.mln.application.UserPopups
import com.obdaro.android.mln.content.navigation.MlnUriIntents
import com.obdaro.android.mln.features.homescreen.usecases.SaveWeatherVisibilityUseCase
import com.obdaro.android.mln.features.homescreen.viewmodel.HomeScreenViewModel
import com.obdaro.android.mln.features.homescreen.views.composables.HomeScreenToolbar
import com.obdaro.android.mln.features.homescreen.views.fragments.FeaturedStoriesFragment
import com.obdaro.android.mln.features.homescreen.views.fragments.HighlighterFragment
import com.obdaro.android.mln.features.homescreen.views.fragments.PowerStripFragment
import com.obdaro.android.mln.features.homescreen.views.fragments.TilesFragment
import com.obdaro.android.mln.features.homescreen.views.utils.StyleTypes
import com.obdaro.android.mln.features.homescreen.views.utils.model.HomeScreenToolbarDebugMenuParams
import com.obdaro.android.mln.features.homescreen.views.utils.model.HomeScreenToolbarParams
import com.obdaro.android.mln.features.homescreen.views.utils.model.HomeScreenToolbarStyleParams
import com.obdaro.android.mln.features.splash.views.AppLoadingActivity
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.android.mln.utils.style.CustomThemeColor as customThemeColor
import com.obdaro.android.mln.utils.style.CustomTypography as customTypography
import com.obdaro.android.tools.ColorPicker
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.uri.MlnJumpUri
import com.google.common.base.Preconditions
import com.ixrotor.android.mln.views.utils.AppThemeTinter
import timber.log.Timber
import java.util.Locale

/**
 * Acts as the host the app-selection fragment calls back into and as the listener for the tint
 * colour picker dialog.
 */
class HomeScreenActivity : InteractionWatchingActivity(), AppSelectionFragment.Host,
    ColorPicker.OnColorSelected {

    /**
     * Holds the dialog that is open, so it can be dismissed before a new one opens and when the
     * activity pauses.
     */
    private var colorPicker: ColorPicker? = null
    /**
     * Last style applied, which is re-applied when weather visibility changes so the home list is
     * rebuilt.
     */
    private var currentStyle: StyleTypes? = null
    private lateinit var toolbar: ComposeView
    private val viewModel: HomeScreenViewModel by viewModels()

    /**
     * Set in onCreate and force-unwrapped with !! in several methods, so those calls depend on
     * onCreate having stored a non-null tinter.
     */
    private var appTint: AppThemeTinter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Returns before any view or view-model setup, so none of the state below exists for an
        // activity that is going away.
        if (isExpiring || isFinishing) {
            Timber.d("onCreate: Skipping home screen creation because app is going away")
            return
        }


        setContentView(R.layout.activity_homescreen)


        toolbar = findViewById(R.id.home_screen_toolbar)


        appTint = MobileLocalNews.getAppThemeTinter()


        // Runs before the toolbar content is set, because the toolbar params read view-model state
        // such as the notification count and inversion flag.
        viewModel.init(this@HomeScreenActivity)

        /**
         * Initialize Compose Toolbar state
         */
        toolbar.apply {
            // Ties the composition's disposal to the view tree lifecycle being destroyed.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                MaterialTheme(
                    colors = customThemeColor,
                    typography = customTypography,
                ) {
                    // createToolbarParams runs inside the composable lambda, so the params are
                    // built when the content composes rather than once here.
                    HomeScreenToolbar(createToolbarParams())
                }
            }
        }

        tintStatusBar()

        window.navigationBarColor = Color.WHITE

        // With decorFitsSystemWindows true, the layout stays inside the system bars instead of
        // drawing behind them.
        WindowCompat.setDecorFitsSystemWindows(window, true)

        // Light appearance makes the system bar icons dark, so they stay visible on the white
        // navigation bar.
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = true
        WindowInsetsControllerCompat(
            window, window.decorView
        ).isAppearanceLightNavigationBars = true



        // The flag is written by onSaveInstanceState; when it is present, the fragment manager
        // restores the earlier fragment, and a replace here would discard it. currentStyle stays
        // null in that case.
        if (null == savedInstanceState || !savedInstanceState.containsKey(SS_HOME_SCREEN_LOADED)) {
            currentStyle = defaultStyle
            setStyle(currentStyle)
        }

        //Force any popups we currently show.

        UserPopups.launchUserPopups(this)

        configureAdRequest(ContextId.FRONT_PAGE, AdTargeting.frontpage(MobileLocalNews.getDetectedLocation()))

    }

    /**
     * Example: a setting of "featured_stories" becomes FEATURED_STORIES; a missing setting falls
     * back to "TILES". A value that names no StyleTypes constant makes valueOf throw
     * IllegalArgumentException.
     */
    private val defaultStyle: StyleTypes
        private get() {
            val defaultStyleStr: String? =
                MobileLocalNews.getSettingRetriever().getSettingForKey("FRONT_PAGE_STYLE")
                    .orNull()
                    ?.uppercase(Locale.ROOT) ?: StyleTypes.TILES.name.uppercase(
                    Locale.ROOT
                )
            return StyleTypes.valueOf(defaultStyleStr!!)
        }

    internal fun createToolbarParams(): HomeScreenToolbarParams {
        // Falls back to an empty logo URL when TABLET_LOGO is not set.
        val logoURL = MobileLocalNews.getSettingRetriever().getSettingForKey("TABLET_LOGO").or("")

        // The tinter's ARGB ints are wrapped as Compose colours for the toolbar background and
        // icons.
        val params = HomeScreenToolbarStyleParams(
            background = androidx.compose.ui.graphics.Color(appTint!!.toolbarColor),
            iconTint = androidx.compose.ui.graphics.Color(appTint!!.invertColor)
        )


        // Method references let toolbar taps call straight back into this activity; the
        // notification count is a snapshot taken when the params are built.
        return HomeScreenToolbarParams(logoURL, ::onSettingsMenuSelected,
            ::onNotificationsMenuSelected,
            viewModel.notificationNumber.value, params, debugMenuParams
        )
    }


    /**
     * Yields null outside TEST_MODE builds, so the toolbar then gets no debug menu.
     * debugMenuIsWeatherVisible is called before isDebugWeatherVisible is handed to the params.
     */
    private val debugMenuParams: HomeScreenToolbarDebugMenuParams?
        get() {
            // the tester's menu, in test builds only
            if (!BuildConfig.TEST_MODE) return null
            val prefs = MobileLocalNews.getSharedPreferences(this)
            viewModel.debugMenuIsWeatherVisible(this)
            return HomeScreenToolbarDebugMenuParams(
                { onSetAppIdSelected() }, ::setTintColor, viewModel.isInvertedColor.value, ::invertTintColor,
                Persistence.shouldShowHiddenContent(prefs), ::onToggleHiddenContentSelected, { onAppReloadSelected() },
                { onLaunchDeveloperSettings() }, viewModel.isDebugWeatherVisible, ::debugMenuChangeWeatherVisibility, ::setStyle
            )
        }


    private fun debugMenuChangeWeatherVisibility(isActive: Boolean) {
        viewModel.isDebugWeatherVisible.value = isActive
        // the override the home list reads as it is built, which is built again
        SaveWeatherVisibilityUseCase.saveWeatherVisibility(this, isActive)
        // Replacing the fragment is what makes the home list get built again and read the saved
        // override.
        setStyle(currentStyle)
    }

    /**
     * Stores the argument, or defaultStyle when it is null, but branches on the argument itself,
     * so null and any unlisted style reach the else branch. Each branch swaps in a new fragment
     * instance without arguments; commit is asynchronous.
     */
    private fun setStyle(style: StyleTypes?) {
        currentStyle = if (style != null) style else defaultStyle
        when (style) {

            StyleTypes.TILES -> {
                supportFragmentManager
                    .beginTransaction()
                    .setReorderingAllowed(true)
                    .replace(
                        R.id.home_screen_fragment_container_view,
                        TilesFragment::class.java,
                        null
                    )
                    .commit()
            }
            StyleTypes.THE_HIGHLIGHTER -> {
                supportFragmentManager
                    .beginTransaction()
                    .setReorderingAllowed(true)
                    .replace(
                        R.id.home_screen_fragment_container_view,
                        HighlighterFragment::class.java,
                        null
                    )
                    .commit()
            }
            StyleTypes.FEATURED_STORIES -> {
                supportFragmentManager
                    .beginTransaction()
                    .setReorderingAllowed(true)
                    .replace(
                        R.id.home_screen_fragment_container_view,
                        FeaturedStoriesFragment::class.java,
                        null
                    )
                    .commit()
            }
            else -> {
                supportFragmentManager
                    .beginTransaction()
                    .setReorderingAllowed(true)
                    .replace(
                        R.id.home_screen_fragment_container_view,
                        PowerStripFragment::class.java,
                        null
                    )
                    .commit()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Skips refresh and analytics while the app is expiring.
        if (isExpiring) {
            return
        }


        viewModel.refreshAlerts()

        viewModel.refreshSubscriptionData(this)

        val elapsedMs = AppLoadingActivity.getElapsedMs()
        // Only values above -1 are logged.
        if (elapsedMs > -1) {
            Timber.d("HomePage visible in %s ms", elapsedMs)
        }

        val session = MLNSession.getExistingInstance(this)
        session.recordEvent(
            session.eventFactory.createFrontPageViewEvent()
        )


        TrackEventUseCase().invoke(FirebaseEventMapper.mapFrontPageViewEvent())
    }

    override fun onPause() {
        super.onPause()
        // Dismisses and drops the dialog on pause so it does not outlive the visible activity;
        // setTintColor creates a fresh one next time.
        colorPicker?.let {
            it.dismiss()
            colorPicker = null
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Marks the state as saved so a recreated activity keeps its restored fragment instead of
        // reinstalling the default style.
        outState.putBoolean(SS_HOME_SCREEN_LOADED, true)
    }

    /**
     * Opens a picker seeded with the current tint colour, dismissing any earlier one first; the
     * choice arrives in onColorSelected.
     */
    private fun setTintColor() {
        val color: Int = appTint?.color!!
        colorPicker?.let { it.dismiss() }
        colorPicker = ColorPicker(this).setListener(this).setColor(color)
        colorPicker?.let { it.show() }
    }

    /**
     * Records the inversion in the view model, then persists it with the current colour and
     * relaunches through the two-argument setTintColor.
     */
    private fun invertTintColor(inverted: Boolean) {
        viewModel.isInvertedColor.value = inverted
        setTintColor(appTint?.color!!, inverted)
    }

    /**
     * Restarts loading with this activity's intent and finishes; the true result tells the debug
     * menu the action was handled.
     */
    private fun onAppReloadSelected(): Boolean {
        startActivity(AppLoadingActivity.newIntent(this, this.intent))
        finish()
        Toast.makeText(this, getString(R.string.reloading_app), Toast.LENGTH_SHORT).show()
        return true
    }

    internal fun onSettingsMenuSelected(): Boolean {
        startActivity(SettingsActivity.getLaunchIntent(this))
        return true
    }

    /**
     * The flag is saved before the reload so the reloaded content honours it.
     */
    private fun onToggleHiddenContentSelected(isActive: Boolean) {
        val sharedPreferences = MobileLocalNews.getSharedPreferences(this)
        Persistence.setShowHiddenContent(sharedPreferences, isActive)

        startActivity(AppLoadingActivity.newIntent(this, this.intent))

        finish()
        Toast.makeText(this, getString(R.string.reloading_app), Toast.LENGTH_SHORT).show()
    }

    private fun onSetAppIdSelected(): Boolean {
        val sharedPreferences = MobileLocalNews.getSharedPreferences(this)
        // User and password are null when no tester login is cached.
        val user = TesterLoginActivity.getCachedUser(sharedPreferences).orNull()
        val password = TesterLoginActivity.getCachedPassword(sharedPreferences).orNull()

        // Adds the picker over root_view and puts it on the back stack under the same tag, so Back
        // pops it and removeSearch can find it by tag.
        supportFragmentManager
            .beginTransaction()
            .add(
                R.id.root_view,
                AppSelectionFragment.newFragment(true, user, password),
                FRAGMENT_TAG_APP_SELECTION
            )
            .addToBackStack(FRAGMENT_TAG_APP_SELECTION)
            .commit()

        return true
    }

    private fun onLaunchDeveloperSettings(): Boolean {
        startActivity(SettingsActivity.settingsIntent(this, SettingsActivity.SettingType.TEST_APP))

        return true
    }


    /**
     * Implement the callback needed by the app list selection screen
     */
    override fun getLoginInteractor(): AppListLoginInteractor {
        // Builds a new interactor on each call, backed by the app's network service.
        return AppListLoginInteractor.Impl(MobileLocalNews.getNetworkService())
    }

    override fun removeSearch() {
        val fragment =
            supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_APP_SELECTION)
        // Does nothing when the selection fragment is not attached.
        if (fragment != null) {
            supportFragmentManager
                .beginTransaction()
                .remove(fragment)
                .commit()
        }
    }

    override fun onAppSelected(appId: String) {
        // The new app id is stored before the reload so loading starts with it.
        MobileLocalNews.getInstance(this).setAppId(appId)

        startActivity(AppLoadingActivity.newIntent(this, this.intent))

        finish()
    }


    override fun onBackPressed() {
        Preconditions.checkNotNull(supportFragmentManager, "Unable to get fragment manager")
        val manager = supportFragmentManager
        // Pops a back-stacked fragment such as the app selection first; default Back handling runs
        // only when nothing was popped.
        if (!manager.popBackStackImmediate()) {
            super.onBackPressed()
        }
    }

    override fun onColorSelected(color: Int) {
        // Keeps the current inversion and changes only the colour; the call relaunches this
        // activity.
        setTintColor(color, appTint?.isInverted!!)

        colorPicker?.let { it.dismiss() }
    }


    override fun findAdContainerView(): CoordinatorLayout {
        return findViewById(R.id.coordinator_layout)
    }

    private fun tintStatusBar() {
        appTint!!.tintActivity(this, null)
    }

    override fun getAudioFrameId(): Int? {
        return R.id.audio_dash_frame
    }


    /**
     * Masks off alpha before formatting, so 0xFF3366CC is stored as "#3366CC". Persists both
     * overrides, installs a new tinter on the app object, then relaunches this activity with its
     * own intent and finishes so onCreate picks up the new tint.
     */
    private fun setTintColor(color: Int, inv: Boolean) {
        val sharedPreferences = MobileLocalNews.getSharedPreferences(this)
        Persistence.setDebugTintOverride(sharedPreferences, inv)
        Persistence.setDebugColorOverride(sharedPreferences, String.format("#%06X", 0xFFFFFF and color))

        val tint = AppThemeTinter(color, inv)

        MobileLocalNews.getInstance(this).setAppThemeTint(tint)

        startActivity(intent)
        finish()
    }


    /**
     * Opens the push notification category when the app supports push.
     */
    internal fun onNotificationsMenuSelected() {
        // Does nothing when the app does not support push.
        if (MobileLocalNews.getPushModule().doesAppSupportPush()) {
            val uri = MlnJumpUri(SubcategoryType.PUSH)
            startActivity(MlnUriIntents.forCategory(this, uri))
        }
    }

    companion object {
        /**
         * The class name prefix keeps the fragment tag and saved-state key distinct from other
         * keys.
         */
        val TAG = HomeScreenActivity::class.java.simpleName
        private val FRAGMENT_TAG_APP_SELECTION = "$TAG.FRAGMENT_TAG_APP_SELECTION"
        private val SS_HOME_SCREEN_LOADED = "$TAG.SS_HOME_SCREEN_LOADED"

        /**
         * Carries no extras.
         */
        fun newIntent(context: Context): Intent {
            return Intent(context, HomeScreenActivity::class.java)
        }
    }
}
