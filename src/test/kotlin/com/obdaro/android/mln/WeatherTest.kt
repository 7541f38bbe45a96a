/*
 * Drives the weather features from the home screen: the widget's forecast web page, the radar page
 * of each configured provider, and the location chooser's search, add, swipe delete, alert bell,
 * units and tutorial card. Tests run with ShadowGoogleApiAvailability and ShadowMapView in place
 * of those platform classes. home launches a returning user and waits for the widget's "Change
 * location" text; chooser opens ChannelSelectionActivity from that control; add searches, picks a
 * suggestion and waits for one more row; radar opens the Weather tile's second tab and waits for
 * the given page type with the current temperature. After the taps, many checks read the app's
 * state directly through MobileLocalNews modules or preferences.
 */
package com.obdaro.android.mln

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.AutoCompleteTextView
import android.widget.SeekBar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.tabs.TabLayout
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.categoryviewer.SubcategoryViewPager
import com.obdaro.android.mln.categoryviewer.ViewCategoryActivity
import com.obdaro.android.mln.features.homescreen.views.activities.HomeScreenActivity
import com.obdaro.android.mln.weather.WeatherFragmentActivity
import com.obdaro.android.mln.weather.location.ChannelSelectionActivity
import com.obdaro.android.mln.weather.radar.barons.mvp.BaronsRadarFragment
import com.obdaro.android.mln.weather.radar.twc.TwcRadarFragment
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import com.wsi.mapsdk.map.WSIMapView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import java.net.URI
import java.nio.file.Path

/**
 * The weather screens from the program's start against the stand-in server: the forecast page, the radar of each
 * provider (on a device with Play services) and the location chooser.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1800dp", shadows = [ShadowGoogleApiAvailability::class, ShadowMapView::class])
class WeatherTest {
    /**
     * Gives each test that changes settings its own new data folder.
     */
    @get:Rule val tmp = TemporaryFolder()

    /**
     * Marker positions expected for the default location and, after it is chosen, for Millbrook.
     */
    private val riverton = LatLng(40.0, -83.0)
    private val millbrook = LatLng(40.2, -83.3)
    /**
     * A provider setting with both keys, which makes the radar tab show a BaronsRadarFragment; the
     * fallback test drops secretKey.
     */
    private val baron = "WEATHER_PROVIDER_CONFIG" to """{"provider":"BARON","providerData":{"accessKey":"sample-baron-key","secretKey":"sample-baron-secret"}}"""

    /** From the launcher to home (a returning user), then [check] from home. */
    private fun home(data: Path = AppDriver.SERVED, check: (AppDriver, HomeScreenActivity) -> Unit) {
        // use closes the driver after the check, whether or not it fails.
        AppDriver(data).use { app ->
            app.returningUser()
            // "Change location" is the widget's text, so the wait ends once the weather widget has
            // content.
            val home = app.launch().runUntil(HomeScreenActivity::class.java) { "Change location" in ScreenText.collect(it.window.decorView) }
            check(app, home)
        }
    }

    private fun HomeScreenActivity.widget() = ScreenText.collect(findViewById(R.id.weather_widget))

    private fun chooser(app: AppDriver, home: HomeScreenActivity): ChannelSelectionActivity {
        assertTrue(home.findViewById<View>(R.id.widget_home_screen_weather_change_location).performClick())
        // The wait also needs the options menu, because search opens the menu's first item.
        return app.runUntil(ChannelSelectionActivity::class.java) { it.rows().isNotEmpty() && shadowOf(it).optionsMenu != null }
    }

    private fun ChannelSelectionActivity.list() = findViewById<RecyclerView>(R.id.conditions_list)

    /**
     * Only the list's laid-out children are returned, so rows scrolled out of view are not seen.
     */
    private fun ChannelSelectionActivity.rows() = list().let { l -> (0 until l.childCount).map { l.getChildAt(it) } }

    /**
     * single fails unless exactly one row's text contains the given text.
     */
    private fun ChannelSelectionActivity.row(text: String) = rows().single { text in ScreenText.collect(it) }

    /** Opens the search of the chooser (which first offers the nearby locations) and types [query]; runs until the suggestions hold [until]. */
    private fun ChannelSelectionActivity.search(app: AppDriver, query: String, until: (List<String?>) -> Boolean): AutoCompleteTextView {
        // The first menu item is the search; expandActionView returns true when it opens.
        val item = shadowOf(this).optionsMenu.getItem(0)
        assertTrue(item.expandActionView())
        val box = item.actionView as AutoCompleteTextView
        // The chooser first fills the suggestions with nearby locations; typing waits until they
        // are there.
        app.runUntil(ChannelSelectionActivity::class.java) { box.suggestions().isNotEmpty() }
        box.setText(query)
        // The caller's condition on the suggestions decides when typing has had its effect, for
        // example exactly one match or none.
        app.runUntil(ChannelSelectionActivity::class.java) { until(box.suggestions()) }
        return box
    }

    /**
     * Each suggestion is taken as a WeatherContentChannel and read by name; the cast fails for any
     * other item.
     */
    private fun AutoCompleteTextView.suggestions() = (0 until adapter.count).map { (adapter.getItem(it) as WeatherContentChannel).name }

    private fun AutoCompleteTextView.pick(app: AppDriver, name: String) {
        // Selects the suggestion with the given name; indexOf gives -1 if it is not offered.
        listSelection = suggestions().indexOf(name)
        // performCompletion applies the selected suggestion as picking it would.
        performCompletion()
        repeat(10) { app.step() }
    }

    /** Searches the first four letters of [name], which only it holds, and adds it to the saved locations. */
    private fun ChannelSelectionActivity.add(app: AppDriver, name: String) {
        // Counts the rows showing the name before and after, so an already saved name works too:
        // Riverton is shown once as the default, so adding it waits for 2 rows, and a new
        // Millbrook waits for 1.
        val shown = { rows().count { name in ScreenText.collect(it) } }
        val before = shown()
        // For "Millbrook" the query is "Mill", and the wait ends only when the sole suggestion is
        // Millbrook.
        search(app, name.take(4)) { it == listOf(name) }.pick(app, name)
        app.runUntil(ChannelSelectionActivity::class.java) { shown() == before + 1 }
    }

    /** A finger that swipes the row to the left, as far as the list is wide. */
    private fun ChannelSelectionActivity.swipe(app: AppDriver, row: View) {
        // the touch helper hands on a swipe once the list's item animations are over
        app.runUntil(ChannelSelectionActivity::class.java) { !list().isAnimating }
        // The touch runs across the vertical middle of the row.
        val y = row.top + row.height / 2f
        // Every event's time is an offset from this start, so the swipe spans 110 ms.
        val start = SystemClock.uptimeMillis()
        // The finger goes down at x = 400.
        list().dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 400f, y, 0))
        // Ten moves, 10 ms apart, each 40 pixels further left: x = 360, 320 and so on down to 0 at
        // step 10.
        for (step in 1..10) list().dispatchTouchEvent(MotionEvent.obtain(start, start + step * 10, MotionEvent.ACTION_MOVE, 400f - step * 40, y, 0))
        // The finger lifts at x = 0.
        list().dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, 0f, y, 0))
        // Steps so the swipe's animation and the deletion can finish.
        repeat(50) { app.step() }
    }

    /** Opens the Weather tile and its Radar tab; runs until the radar page is up. */
    private fun <T : Fragment> radar(app: AppDriver, home: HomeScreenActivity, type: Class<T>): Pair<ViewCategoryActivity, T> {
        // The home screen's category tiles list.
        val tiles = home.supportFragmentManager.findFragmentById(R.id.home_screen_fragment_container_view)!!.view as RecyclerView
        assertTrue(tiles.findContainingItemView(tiles.findText("Weather"))!!.performClick())
        // Waits until the category's pager shows a page.
        val screen = app.runUntil(ViewCategoryActivity::class.java) { it.page() != null }
        // Index 1 is the second tab.
        screen.findViewById<TabLayout>(R.id.navigation_tabs).getTabAt(1)!!.select()
        // The radar page counts as ready once it is of the asked type and shows "64°", the served
        // current temperature.
        app.runUntil(ViewCategoryActivity::class.java) { type.isInstance(it.page()) && "64°" in ScreenText.collect(it.page()!!.view!!) }
        // cast returns the page as the asked type for the caller.
        return screen to type.cast(screen.page())!!
    }

    /**
     * Asks the pager's adapter for the fragment at its current position; null if the adapter is
     * not a FragmentStatePagerAdapter.
     */
    private fun ViewCategoryActivity.page(): Fragment? = findViewById<SubcategoryViewPager>(R.id.pager).let {
        (it.adapter as? FragmentStatePagerAdapter)?.instantiateItem(it, it.currentItem) as? Fragment
    }

    /** The radar's settings item of the screen's menu, then the app's answer to it; whether the menu took it. */
    private fun ViewCategoryActivity.radarSettings(app: AppDriver): Boolean {
        // Robolectric's shadow gives the screen's created options menu.
        val menu = shadowOf(this).optionsMenu
        // single fails unless exactly one item has the radar settings id; the steps in also run
        // after the selection without changing the returned result.
        return onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, (0 until menu.size()).map { menu.getItem(it) }.single { it.itemId == R.id.weather_radar_settings })
            .also { repeat(10) { app.step() } }
    }

    /** The text of the bottom sheet the radar page shows. */
    private fun Fragment.sheet() = childFragmentManager.fragments.filterIsInstance<DialogFragment>().single().let { sheet ->
        ScreenText.collect(sheet.dialog!!.window!!.decorView).also { sheet.dismiss() }
    }

    /** "Select location" on the radar: the chooser opens for a result; Millbrook is added and chosen there. */
    private fun chooseMillbrookFromTheRadar(app: AppDriver, page: Fragment) {
        // The page's select location icon opens the chooser for a result.
        assertTrue(page.view!!.findViewById<View>(R.id.select_location_icon).performClick())
        val chooser = app.runUntil(ChannelSelectionActivity::class.java) { it.rows().isNotEmpty() && shadowOf(it).optionsMenu != null }
        chooser.add(app, "Millbrook")
        // Tapping the row chooses it and hands it back to the radar page.
        assertTrue(chooser.row("Millbrook").performClick())
    }

    @Test
    fun theWidgetOpensTheServedForecastPageOfItsLocation() = home { app, home ->
        assertTrue(home.findViewById<View>(R.id.weather_widget).performClick())
        // Waits until the forecast web view exists and has loaded a URL.
        val screen = app.runUntil(ViewCategoryActivity::class.java) { it.findViewById<WebView>(R.id.forecast_webview)?.let { w -> shadowOf(w).lastLoadedUrl } != null }
        val url = shadowOf(screen.findViewById<WebView>(R.id.forecast_webview)).lastLoadedUrl
        // The URL carries the location's channel id, the app id, the key and imperial units.
        assertEquals("https://wx.valley5.example/v1/forecast/page/wx-1350-riverton?app_id=1350&key=sample-weather-key&units=imperial", url)
        // Maps the https URL onto the test server by putting its host and path after the server's
        // base URL, then reads the served page over HTTP.
        val served = URI(app.server.baseUrl() + "/" + url.removePrefix("https://")).toURL().readText()
        assertTrue(served.contains("<h1>Riverton</h1>"))
    }

    @Test
    fun theWsiRadarMarksTheLocationOffersItsSettingsAndFollowsTheChosenLocation() = home { app, home ->
        val (screen, page) = radar(app, home, TwcRadarFragment::class.java)
        // The map object of the page's WSIMapView, whose markers are read below.
        val map = page.view!!.findViewById<WSIMapView>(R.id.mapView).wsiMap
        assertEquals(listOf(riverton), map.markers.map { LatLng(it.position.latitude, it.position.longitude) })
        // The menu must take the radar settings item.
        assertTrue(screen.radarSettings(app))
        assertTrue(page.sheet().containsAll(listOf("Map style", "Light", "Layer opacity")))
        assertTrue(page.view!!.findViewById<View>(R.id.layer_button).performClick())
        repeat(10) { app.step() }
        // The layer button opens a second sheet, with the layer choices.
        assertTrue(page.sheet().containsAll(listOf("Layers", "Radar")))
        chooseMillbrookFromTheRadar(app, page)
        // After choosing Millbrook the map must hold exactly one marker, at Millbrook.
        app.runUntil(ViewCategoryActivity::class.java) { map.markers.map { m -> LatLng(m.position.latitude, m.position.longitude) } == listOf(millbrook) }
    }

    @Test
    fun theBaronRadarShowsTheServedProductsMarksTheLocationAndFollowsTheChosenLocation() = home(AppDriver.servedWith(tmp.newFolder().toPath(), baron)) { app, home ->
        val (_, page) = radar(app, home, BaronsRadarFragment::class.java)
        // Shadow.extract gives the ShadowMapView behind the page's Google map view, whose markers
        // are compared as LatLng values.
        val map = Shadow.extract<ShadowMapView>(page.view!!.findViewById<MapView>(R.id.wm_WeatherMapView_GoogleMapView))
        assertEquals(listOf(riverton), map.markers)
        assertTrue(page.view!!.findViewById<View>(R.id.layer_button).performClick())
        repeat(10) { app.step() }
        // This provider's layer sheet lists radar, satellite and weather alerts.
        assertTrue(page.sheet().containsAll(listOf("Radar", "Satellite", "Weather alerts")))
        chooseMillbrookFromTheRadar(app, page)
        app.runUntil(ViewCategoryActivity::class.java) { map.markers == listOf(millbrook) }
    }

    @Test
    fun theBaronRadarsOpacitySliderStoresItsPercent() = home(AppDriver.servedWith(tmp.newFolder().toPath(), baron)) { app, home ->
        val (screen, page) = radar(app, home, BaronsRadarFragment::class.java)
        // Opens the settings sheet, whose SeekBar sets the opacity.
        screen.radarSettings(app)
        val sheet = page.childFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
        val bar = sheet.dialog!!.window!!.decorView.findViewById<SeekBar>(R.id.seekbar)
        // app.tap on the bar changes its progress as a finger would.
        app.tap(bar)
        // The stored value must equal the bar's progress; -1 is the default used when the
        // preference key is missing.
        assertEquals(bar.progress, PreferenceManager.getDefaultSharedPreferences(screen).getInt(screen.getString(R.string.map_settings_pref_key_opacity), -1))
    }

    @Test
    fun theRadarsSettingsSheetComesBackWhenItsScreenIsMadeAgain() = home { app, home ->
        val (screen, _) = radar(app, home, TwcRadarFragment::class.java)
        screen.radarSettings(app)
        // Rebuilds the top screen as after a configuration change.
        app.recreate()
        repeat(10) { app.step() }
        // The sheet is read from the page of the new top screen, so it must come back without
        // being opened again.
        assertTrue((app.top as ViewCategoryActivity).page()!!.sheet().containsAll(listOf("Map style", "Light", "Layer opacity")))
    }

    /**
     * Passes only if radar's wait sees a TwcRadarFragment, so a setting without its secret key
     * must not give a BaronsRadarFragment.
     */
    @Test
    fun aBaronSettingWithoutItsSecretKeyFallsBackToTheWsiRadar() = home(AppDriver.servedWith(tmp.newFolder().toPath(),
        "WEATHER_PROVIDER_CONFIG" to """{"provider":"BARON","providerData":{"accessKey":"sample-baron-key"}}""")) { app, home ->
        radar(app, home, TwcRadarFragment::class.java)
    }

    @Test
    fun theRadarsConditionsOpenTheForecastPageOfTheirPlace() = home { app, home ->
        val (_, page) = radar(app, home, TwcRadarFragment::class.java)
        // The radar's conditions widget opens a WeatherFragmentActivity, not a category screen.
        assertTrue(page.view!!.findViewById<View>(R.id.conditions_widget).performClick())
        val forecast = app.runUntil(WeatherFragmentActivity::class.java) { it.findViewById<WebView>(R.id.forecast_webview)?.let { w -> shadowOf(w).lastLoadedUrl } != null }
        // Only the prefix is checked: the forecast page of the default location.
        assertTrue(shadowOf(forecast.findViewById<WebView>(R.id.forecast_webview)).lastLoadedUrl.startsWith("https://wx.valley5.example/v1/forecast/page/wx-1350-riverton?"))
    }

    @Test
    fun aChosenLocationBecomesTheWidgetsAndTheForecastsLocation() = home { app, home ->
        val chooser = chooser(app, home)
        // Adds Millbrook, then taps its row to choose it.
        chooser.add(app, "Millbrook")
        assertTrue(chooser.row("Millbrook").performClick())
        // Checks app.top === it so the wait ends only after the chooser has closed and home is on
        // top with Millbrook's conditions.
        app.runUntil(HomeScreenActivity::class.java) { app.top === it && it.widget().containsAll(listOf("Millbrook", "61°", "Cloudy")) }
        assertTrue(home.findViewById<View>(R.id.weather_widget).performClick())
        val screen = app.runUntil(ViewCategoryActivity::class.java) { it.findViewById<WebView>(R.id.forecast_webview)?.let { w -> shadowOf(w).lastLoadedUrl } != null }
        // The widget's forecast page now belongs to Millbrook.
        assertTrue(shadowOf(screen.findViewById<WebView>(R.id.forecast_webview)).lastLoadedUrl.startsWith("https://wx.valley5.example/v1/forecast/page/wx-1350-millbrook?"))
    }

    @Test
    fun deletingTheActiveLocationFallsBackToTheDefaultOne() = home { app, home ->
        val chooser = chooser(app, home)
        chooser.add(app, "Millbrook")
        // Adding a location makes it the active one.
        assertEquals("wx-1350-millbrook", MobileLocalNews.getWeatherModule().state.userActivatedChannelId.orNull())
        // Swipes the Millbrook row off to delete it.
        chooser.swipe(app, chooser.row("Millbrook"))
        assertTrue(chooser.rows().none { "Millbrook" in ScreenText.collect(it) })
        assertFalse(MobileLocalNews.getPushModule().pushManager.weatherManager.isTrackingChannel("wx-1350-millbrook"))
        // Once the active location is deleted, no location is marked active, so the default one
        // applies.
        assertFalse(MobileLocalNews.getWeatherModule().state.userActivatedChannelId.isPresent)
    }

    @Test
    fun theBellOfALocationTurnsItsWeatherAlertsOffAndOn() = home { app, home ->
        val chooser = chooser(app, home)
        // Adds Riverton again, so it shows in two rows and the bell lambda picks the one with a
        // visible bell.
        chooser.add(app, "Riverton")
        val weatherManager = MobileLocalNews.getPushModule().pushManager.weatherManager
        val bell = { chooser.rows().single { "Riverton" in ScreenText.collect(it) && it.findViewById<View>(R.id.bell).visibility == View.VISIBLE }.findViewById<View>(R.id.bell) }
        // The bell's content description tells whether alerts are on.
        assertEquals("Push alerts on", bell().contentDescription)
        assertTrue(bell().performClick())
        app.runUntil(ChannelSelectionActivity::class.java) { bell().contentDescription == "Push alerts off" }
        // Turning the bell off removes the push subscription for the location; the next tap
        // restores it.
        assertFalse(weatherManager.isSubscribed("wx-1350-riverton"))
        assertTrue(bell().performClick())
        app.runUntil(ChannelSelectionActivity::class.java) { bell().contentDescription == "Push alerts on" }
        assertTrue(weatherManager.isSubscribed("wx-1350-riverton"))
    }

    @Test
    fun theChosenUnitsAreTheSettingsAndTheWidgetsUnits() = home { app, home ->
        val chooser = chooser(app, home)
        // Taps the °C text inside the units row.
        assertTrue(chooser.row("°C").findText("°C").performClick())
        // The default location's row shows the temperature in Celsius once the units change.
        app.runUntil(ChannelSelectionActivity::class.java) { "18°" in ScreenText.collect(chooser.row("DEFAULT LOCATION")) }
        val context = RuntimeEnvironment.getApplication()
        // The units are stored as METRIC under the preference key from the string resource.
        assertEquals("METRIC", MobileLocalNews.getSharedPreferences(context).getString(context.getString(R.string.PREFS_SETTING_WEATHER_UNITS), null))
        chooser.onBackPressedDispatcher.onBackPressed()
        // Back to home, whose widget must show the same Celsius temperature.
        app.runUntil(HomeScreenActivity::class.java) { app.top === it && "18°" in it.widget() }
    }

    @Test
    fun theLocationTutorialCardGoesForGoodWhenDismissed() = home { app, home ->
        val chooser = chooser(app, home)
        // Dismisses the tutorial card with its "No thanks" text.
        app.tap(chooser.row("Local weather").findText("No thanks"))
        app.runUntil(ChannelSelectionActivity::class.java) { chooser.rows().none { "Local weather" in ScreenText.collect(it) } }
        chooser.onBackPressedDispatcher.onBackPressed()
        app.runUntil(HomeScreenActivity::class.java) { app.top === it }
        // A new chooser, opened again from home, must not show the card either.
        assertTrue(chooser(app, home).rows().none { "Local weather" in ScreenText.collect(it) })
    }

    @Test
    fun anEmptySearchOffersTheNearbyLocationsAndAddsNothing() = home { app, home ->
        val chooser = chooser(app, home)
        // An empty query keeps the nearby offer, so the wait ends as soon as any suggestion shows.
        val box = chooser.search(app, "") { it.isNotEmpty() }
        assertEquals(listOf("Find Nearby", "Riverton"), box.suggestions())
        // Done on the keyboard with nothing picked.
        box.onEditorAction(EditorInfo.IME_ACTION_DONE)
        repeat(10) { app.step() }
        // Riverton still shows in only one row, so nothing was added.
        assertEquals(1, chooser.rows().count { "Riverton" in ScreenText.collect(it) })
    }

    @Test
    fun aSearchWithNoResultOffersNothingAndAddsNothing() = home { app, home ->
        val chooser = chooser(app, home)
        // The wait ends when the query gives no suggestion at all.
        val box = chooser.search(app, "Zzyzx") { it.isEmpty() }
        box.onEditorAction(EditorInfo.IME_ACTION_DONE)
        repeat(10) { app.step() }
        assertTrue(box.suggestions().isEmpty())
        // With nothing added, the weather manager holds no subscription.
        assertTrue(MobileLocalNews.getPushModule().pushManager.weatherManager.allSubscriptions.isEmpty())
    }
}
