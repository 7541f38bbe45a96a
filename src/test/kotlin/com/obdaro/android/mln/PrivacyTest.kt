/*
 * Tests the privacy (CCPA) controls from start to finish with AppDriver: the app's own opt-out
 * toggle and what it changes in ad requests and cookies, the data-request form with its validation
 * and outgoing email, and a configured consent provider whose dialogs take the place of the app's
 * own screens. Every test starts as a returning user at home, opens settings, and waits for screen
 * text before acting. Steps run with `runUntil` and `step`, so each action is followed by the
 * app's own processing before anything is asserted.
 */
package com.obdaro.android.mln

import android.content.Intent
import android.webkit.CookieManager
import android.widget.EditText
import android.widget.Spinner
import com.obdaro.android.mln.ads.mediation.AdUtils
import com.obdaro.android.mln.app.activity.SettingsActivity
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.Persistence
import com.obdaro.android.mln.features.homescreen.views.activities.HomeScreenActivity
import com.obdaro.android.mln.features.onboarding.views.OnboardingActivity
import com.obdaro.android.mln.settings.ccpa.CcpaActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The privacy (CCPA) controls, reached from settings, with the app's own screens or through OneTrust. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1800dp")
class PrivacyTest {
    /**
     * Gives each test a fresh folder, so the served data that one test changes never reaches
     * another test.
     */
    @get:Rule val tmp = TemporaryFolder()

    /**
     * A getter rather than a stored value, because each test gets a new application instance.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = MobileLocalNews.getSharedPreferences(app)

    /** From the launcher to the settings screen, then its "Privacy settings" entry. */
    private fun privacySettings(check: (AppDriver, SettingsActivity) -> Unit) = AppDriver().use { driver ->
        val home = driver.returningUser().launch().runUntil(HomeScreenActivity::class.java)
        // Opens settings with the intent the app builds itself, not by a tap on the toolbar.
        home.startActivity(SettingsActivity.getLaunchIntent(home))
        // Waits until the "Privacy settings" entry has been drawn, because the settings list fills
        // in after the activity starts.
        val settings = driver.runUntil(SettingsActivity::class.java) { "Privacy settings" in ScreenText.collect(it.window.decorView) }
        ScreenText.tap(settings.window.decorView, "Privacy settings")
        // The callback runs inside `use`, so the driver is closed even when an assertion fails.
        check(driver, settings)
    }

    /**
     * The form and the controls are both CcpaActivity, so the wait goes by the "Personalized ads"
     * text rather than by the class alone.
     */
    private fun AppDriver.controls() = runUntil(CcpaActivity::class.java) { "Personalized ads" in ScreenText.collect(it.window.decorView) }

    @Test
    fun theControlsKeepDoNotSellForTheAdRequestsAndTheCookies() = privacySettings { driver, _ ->
        val controls = driver.controls()
        // The controls screen shows both its title and the link to the data-request form.
        assertTrue(ScreenText.collect(controls.window.decorView).containsAll(listOf("Privacy controls", "Do not sell my personal information")))
        // Before the toggle, the restricted-data-processing flag for Google ad requests is 0,
        // which means not restricted.
        assertEquals(0, AdUtils.getGoogleRDPValue(controls))
        ScreenText.tap(controls.window.decorView, "Personalized ads")
        // One step lets the toggle's handler save the choice before the preferences are read.
        driver.step()
        assertFalse(Persistence.getCcpaCanTrack(prefs, app))
        assertEquals(1, AdUtils.getGoogleRDPValue(controls))
        // The IAB US Privacy string changes along with the RDP flag, so both kinds of ad request
        // carry the opt-out.
        assertEquals("1YYY", AdUtils.getIABUSPrivacyString(controls))
        // Opting out also turns off the WebView's cookies, which the process-wide CookieManager
        // shows.
        assertFalse(CookieManager.getInstance().acceptCookie())
    }

    @Test
    fun theDataRequestFormChecksItsFieldsThenMailsTheStation() = privacySettings { driver, _ ->
        val controls = driver.controls()
        ScreenText.tap(controls.window.decorView, "Do not sell my personal information")
        // The form opens as another CcpaActivity, so the wait is for its first-name field to
        // appear.
        val form = driver.runUntil(CcpaActivity::class.java) { it.findViewById<EditText>(R.id.fname) != null }
        // Each send taps the button, runs one step, and returns the newest toast, which is how the
        // validation message reaches the test.
        val send = { ScreenText.tap(form.window.decorView, "Send"); driver.step(); ShadowToast.getTextOfLatestToast() }
        assertEquals("Data requests", form.supportActionBar!!.title)
        // The first name is checked before anything else, so an empty form reports only that
        // field.
        assertEquals("Missing first name", send())
        form.findViewById<EditText>(R.id.fname).setText("Dana")
        form.findViewById<EditText>(R.id.lname).setText("Reyes")
        form.findViewById<EditText>(R.id.email).setText("dana@mail.example")
        // With the three text fields filled, the state is the next check.
        assertEquals("Must select a state", send())
        // The assertion on the mail body below expects spinner position 5 to read as California.
        form.findViewById<Spinner>(R.id.state_selector).setSelection(5)
        ScreenText.tap(form.window.decorView, "Delete my data")
        send()
        // The form sends its mail through an intent that leaves the app; this waits until the
        // driver has caught it.
        driver.runUntil(CcpaActivity::class.java) { driver.leaving.isNotEmpty() }
        // The intent that leaves the app is a chooser, and the email intent is inside it under
        // EXTRA_INTENT.
        @Suppress("DEPRECATION") val email = driver.leaving.single().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf("privacy@valley5.example"), email.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        val text = email.getStringExtra(Intent.EXTRA_TEXT)!!
        // The body holds the request type that was picked, the full name, and the state label that
        // was selected.
        assertTrue(text.contains("I would like to delete my data.") && text.contains("Name: Dana Reyes") && text.contains("State: California"))
    }

    @Test
    fun withOneTrustTheWelcomeAndTheControlsAskThroughIt() {
        // A provider entry served under the PRIVACY_MANAGEMENT_PROVIDER config key. Its `enabled`
        // flag switches the app from its own privacy screens to the consent provider's dialogs.
        val oneTrust = """[{"provider":"onetrust","enabled":true,"data":{"domainIdentifier":"sample-domain-id",""" +
            """"storageLocation":"cdn.consent.example","categoryId":"C0004","settingsLabel":"Privacy choices"}}]"""
        // The served data is copied into the temporary folder, with this config entry added.
        AppDriver(AppDriver.servedWith(tmp.newFolder().toPath(), "PRIVACY_MANAGEMENT_PROVIDER" to oneTrust)).use { driver ->
            // the first start's onboarding, after its push and weather pages, asks through OneTrust's banner
            driver.onboardingPages(driver.launch().runUntil(OnboardingActivity::class.java))
            // The consent banner shows as a dialog over onboarding after its pages have been
            // passed.
            driver.runUntil(OnboardingActivity::class.java) { ShadowDialog.getLatestDialog()?.isShowing == true }
            ScreenText.tap(ShadowDialog.getLatestDialog().window!!.decorView, "Allow")
            // Waits until home is the top activity, not just created, so the banner's answer has
            // been handled.
            val home = driver.runUntil(HomeScreenActivity::class.java) { driver.top === it }
            assertTrue(Persistence.getCcpaCanTrack(prefs, app))
            // the privacy settings open OneTrust's preference center, not the app's own controls
            home.startActivity(SettingsActivity.getLaunchIntent(home))
            val settings = driver.runUntil(SettingsActivity::class.java) { "Privacy settings" in ScreenText.collect(it.window.decorView) }
            ScreenText.tap(settings.window.decorView, "Privacy settings")
            // In settings, the privacy entry opens the provider's preference center as a dialog,
            // not CcpaActivity.
            ScreenText.tap(ShadowDialog.getLatestDialog().window!!.decorView, "Refuse")
            // Three steps give the consent callback time to store the refusal before it is read.
            repeat(3) { driver.step() }
            assertFalse(Persistence.getCcpaCanTrack(prefs, app))
            // No activity of the app's own was started, so settings stays on top.
            assertTrue(driver.top === settings)
        }
    }
}
