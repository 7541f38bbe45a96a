/*
 * Tests the settings screen: reached from home as a returning user, its choice dialogs and where
 * their values are stored and read, the feedback mail with its log attachment, the way in from the
 * push stream's menu, and the entries that leave the app. `settings` runs the way in and passes
 * the test the driver and the screen. `choose` goes through one dialog: open it, pick, confirm,
 * then wait until the choice shows. Intents that leave the app are read from `driver.leaving` in
 * the order they were sent.
 */
package com.obdaro.android.mln

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.Window
import android.webkit.WebView
import com.obdaro.android.mln.app.activity.PushCustomizationActivity
import com.obdaro.android.mln.app.activity.SettingsActivity
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.categoryviewer.ViewCategoryActivity
import com.obdaro.android.mln.content.navigation.MlnUriIntents
import com.obdaro.android.mln.features.homescreen.views.activities.HomeScreenActivity
import com.obdaro.android.mln.settings.ccpa.CcpaActivity
import com.obdaro.android.mln.video.ExoUtils
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.uri.MlnJumpUri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The settings screen, opened from the home screen as a returning user, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1800dp")
class SettingsTest {
    /**
     * A getter, because each test runs with a new application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = MobileLocalNews.getSharedPreferences(app)

    /** From the launcher to home, then the settings screen as the home toolbar's gear opens it. */
    private fun settings(check: (AppDriver, SettingsActivity) -> Unit) = AppDriver().use { driver ->
        val home = driver.returningUser().launch().runUntil(HomeScreenActivity::class.java)
        // Opens settings with the intent the app builds itself, not by a tap on the gear.
        home.startActivity(SettingsActivity.getLaunchIntent(home))
        // "Help" is among the last entries, so once it shows, the list has been built.
        check(driver, driver.runUntil(SettingsActivity::class.java) { "Help" in it.texts() })
    }

    /**
     * Only the visible texts, so a hidden summary does not count.
     */
    private fun SettingsActivity.texts() = ScreenText.collect(window.decorView)

    /** Picks [option] in the dialog that [entry] opens, confirms it with [confirm], and waits for the screen to show it. */
    private fun AppDriver.choose(screen: SettingsActivity, entry: String, option: String, confirm: String) {
        // The wait for the dialog comes next, because the tap only asks for it to open.
        ScreenText.tap(screen.window.decorView, entry)
        runUntil(SettingsActivity::class.java) { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        ScreenText.tap(dialog, option)
        // One step lets the selected option register before the confirm button reads it.
        step()
        // The same dialog view is still used, because confirming acts on the dialog that is open.
        ScreenText.tap(dialog, confirm)
        // Done when the dialog is closed and the option shows as the entry's summary.
        runUntil(SettingsActivity::class.java) { !ShadowDialog.getLatestDialog().isShowing && option in it.texts() }
    }

    @Test
    fun autoplayAndUnitsChosenInSettingsAreKeptAndReadByThePlayersAndTheWeatherWidget() = settings { driver, screen ->
        assertTrue(ExoUtils.getAutoPlay(screen))
        driver.choose(screen, "Autoplay videos", "Disabled", "OK")
        driver.choose(screen, "Weather units", "Celsius", "Submit")
        assertFalse(ExoUtils.getAutoPlay(screen))
        // back home and out of the app; the next start's widget reads the kept unit (64 °F is 18 °C)
        screen.onBackPressedDispatcher.onBackPressed()
        // Finishing home ends this run of the app, so the next launch starts afresh and reads the
        // stored unit.
        driver.runUntil(HomeScreenActivity::class.java) { driver.top === it }.finish()
        driver.step()
        // Waits for the weather condition text, which means the forecast has loaded.
        val home = driver.launch().runUntil(HomeScreenActivity::class.java) { "Partly Cloudy" in ScreenText.collect(it.window.decorView) }
        // (64 − 32) × 5 / 9 = 17.8, which the widget rounds to 18.
        assertTrue("18°" in ScreenText.collect(home.window.decorView))
    }

    @Test
    fun feedbackMailsTheSupportAddressWithTheLogFileAttached() = settings { driver, screen ->
        ScreenText.tap(screen.window.decorView, "Send feedback")
        // The mail leaves the app as an intent, which the driver catches in `leaving`.
        driver.runUntil(SettingsActivity::class.java) { driver.leaving.isNotEmpty() }
        val chooser = driver.leaving.single()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the email intent under EXTRA_INTENT.
        @Suppress("DEPRECATION") val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf("help@valley5.example"), email.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        @Suppress("DEPRECATION") val log = email.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The attachment is served through the app's own file provider authority.
        assertEquals("com.obdaro.android.mln.MLN_2a3d6d6cc4b5e77238c1fc1bb6cdd681.fileprovider", log.authority)
        // The attachment's URI path sits under /logs/, whatever the file name is.
        assertEquals("/logs/", log.path!!.substringBeforeLast('/') + "/")
        // The attachment's name matches a file in the external "logs" folder, and that file holds
        // the log text.
        assertTrue(File(app.getExternalFilesDir("logs"), log.lastPathSegment!!).readText().contains("] LOGS ["))
    }

    @Test
    fun onADeviceThatTakesPushesTheNotificationStreamsMenuOpensSettingsAndItsAlertCustomization() {
        AppDriver().use { driver ->
            val home = driver.returningUser().launch().runUntil(HomeScreenActivity::class.java)
            // The push subcategory stream is the screen whose menu leads to the notification
            // settings.
            home.startActivity(MlnUriIntents.forSubcategory(home, MlnJumpUri(SubcategoryType.PUSH)))
            // The options menu is filled after the activity starts, so the wait is for at least
            // one item.
            val stream = driver.runUntil(ViewCategoryActivity::class.java) { (shadowOf(it).optionsMenu?.size() ?: 0) > 0 }
            val menu = shadowOf(stream).optionsMenu
            // Picks the item by its string resource title and sends it as the framework does,
            // through FEATURE_OPTIONS_PANEL.
            stream.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, (0 until menu.size()).map { menu.getItem(it) }.single { it.title == app.getString(R.string.notification_settings_menu) })
            // "Customize alerts" shows only where push is supported, which the Play services
            // shadow makes true.
            val screen = driver.runUntil(SettingsActivity::class.java) { "Customize alerts" in it.texts() }
            ScreenText.tap(screen.window.decorView, "Customize alerts")
            driver.runUntil(PushCustomizationActivity::class.java)
        }
    }

    @Test
    fun theEntriesLeadingOutOpenTheSystemsNotificationSettingsAndTheStationsPages() = settings { driver, screen ->
        assertTrue(BuildConfig.VERSION_NAME in screen.texts())
        // Both entries leave the app; a step after each tap gets its intent sent before the next
        // tap.
        for (entry in listOf("Notification settings", "Help")) {
            ScreenText.tap(screen.window.decorView, entry)
            driver.step()
        }
        // Destructured in the order of the taps, so the first intent is the notification settings
        // and the second is Help.
        val (notifications, help) = driver.leaving
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notifications.action)
        // The system settings screen is told which app to show through EXTRA_APP_PACKAGE.
        assertEquals(app.packageName, notifications.getStringExtra(Settings.EXTRA_APP_PACKAGE))
        // Help opens in a browser, through ACTION_VIEW on the help URL.
        assertEquals(Intent.ACTION_VIEW to "https://www.valley5.example/help.html", help.action to help.dataString)

        ScreenText.tap(screen.window.decorView, "Privacy policy")
        // The policy stays inside the app, in a CcpaActivity that holds a WebView.
        val policy = driver.runUntil(CcpaActivity::class.java) { it.findViewById<WebView>(R.id.webView) != null }
        assertEquals("Privacy Policy", policy.supportActionBar!!.title)
        // The WebView shadow records the URL that was loaded last.
        assertEquals("https://www.valley5.example/privacy.html", shadowOf(policy.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }
}
