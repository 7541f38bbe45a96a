/*
 * Robolectric tests of the first start. An AppDriver serves data, the app is launched and run
 * until onboarding shows, and onboardingPages walks the pages by waiting for each page's title and
 * tapping its button. Flags in the app's shared preferences, read through Persistence, record what
 * was shown; the tests check them once the flow ends. inCalifornia writes a geo-IP answer into a
 * fresh copy of the served data, and the privacy page appears after the weather page. Without that
 * answer no privacy page is shown.
 */
package com.obdaro.android.mln

import android.webkit.WebView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.Persistence
import com.obdaro.android.mln.features.homescreen.views.activities.HomeScreenActivity
import com.obdaro.android.mln.features.onboarding.views.OnboardingActivity
import com.obdaro.android.mln.settings.ccpa.CcpaActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.nio.file.Files
import java.nio.file.Path

/** The text of the onboarding page shown, and that page's view. */
internal fun OnboardingActivity.page() = findViewById<ViewPager>(R.id.viewpager).let { (it.adapter as FragmentPagerAdapter).getItem(it.currentItem).view }
/**
 * While the current page has no view yet this gives an empty list. A title check on it is then
 * false, and runUntil keeps stepping.
 */
internal fun OnboardingActivity.pageText() = page()?.let { ScreenText.collect(it) }.orEmpty()

/** Goes through the first start's push and weather pages, then [last] (its title and the button tapped), if given. */
internal fun AppDriver.onboardingPages(onboarding: OnboardingActivity, vararg last: Pair<String, String>) {
    // The three first-start pages are always walked in this order, and any [last] pairs are
    // appended after them.
    for ((title, button) in listOf("Stay informed" to "Next", "Follow the topics you care about" to "Next", "Your weather" to "Not now") + last) {
        runUntil(OnboardingActivity::class.java) { title in it.pageText() }
        // "Not now" is tapped through the driver's tap on the found view. Every other button is
        // tapped through ScreenText.tap on the page.
        if (button == "Not now") tap(onboarding.page()!!.findText(button)) else ScreenText.tap(onboarding.page()!!, button)
    }
}

/** The first start: onboarding over the home screen, and the geo-IP rule for the privacy welcome. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1800dp")
class OnboardingTest {
    /**
     * Each test gets its own folder, so edits to served data never reach another test.
     */
    @get:Rule val tmp = TemporaryFolder()

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * These are getters, so each read fetches the current application and its preferences.
     */
    private val prefs get() = MobileLocalNews.getSharedPreferences(app)

    /** Served data whose geo-IP lookup places the device in California, a CCPA state. */
    private fun inCalifornia(): Path = AppDriver.servedWith(tmp.newFolder().toPath()).also {
        // Overwrites the lookup answer in this copy only, with country US and region CA.
        Files.writeString(it.resolve("geo.valley5.example/lookup"), """{"ip":"192.0.2.10","location":{"country":"US","region":"CA"}}""")
    }

    @Test
    fun aFirstStartInACcpaStateOnboardsPageByPageAndAReturningUserSeesNone() {
        AppDriver(inCalifornia()).use { driver ->
            val onboarding = driver.launch().runUntil(OnboardingActivity::class.java)
            driver.onboardingPages(onboarding, "Your privacy choices" to "Continue")
            // Waits until the home screen is the top activity, not merely created.
            driver.runUntil(HomeScreenActivity::class.java) { driver.top === it }
            assertTrue(Persistence.hasUserOnboarded(prefs) && Persistence.wasUserPromptedForWeather(prefs) && Persistence.hasShownCcpa(prefs))
            assertTrue(MobileLocalNews.getPushModule().pushManager.isPushEnabled)
            // The weather page's "Not now" still leaves this channel as the one the user
            // activated.
            assertEquals("wx-1350-riverton", MobileLocalNews.getWeatherModule().state.userActivatedChannelId.orNull())

            // Finishing and stepping closes the home screen. The next launch starts as a returning
            // user, and twenty steps give any onboarding time to rise above home before the check.
            driver.top!!.finish()
            driver.step()
            val home = driver.launch().runUntil(HomeScreenActivity::class.java)
            repeat(20) { driver.step() }
            assertTrue(driver.top === home)
        }
    }

    @Test
    fun outsideTheCcpaStatesTheFirstStartShowsNoPrivacyWelcome() = AppDriver().use { driver ->
        driver.launch().runUntil(HomeScreenActivity::class.java)
        // Twenty steps give a privacy page time to appear before the test asserts that none did.
        repeat(20) { driver.step() }
        assertFalse("Your privacy choices" in ScreenText.collect(driver.top!!.window.decorView))
        assertFalse(Persistence.hasShownCcpa(prefs))
    }

    @Test
    fun backOnTheFirstOnboardingPageLeavesTheApp() = AppDriver(inCalifornia()).use { driver ->
        val onboarding = driver.launch().runUntil(OnboardingActivity::class.java) { "Stay informed" in it.pageText() }
        // Back on the first page leaves no activity on top. The privacy flag stays unset because
        // the privacy page was never reached.
        @Suppress("DEPRECATION") onboarding.onBackPressed()
        repeat(5) { driver.step() }
        assertNull(driver.top)
        assertFalse(Persistence.hasShownCcpa(prefs))
    }

    @Test
    fun theWelcomesPrivacyChoicesOpenThePolicyAndFromItTheControls(): Unit = AppDriver(inCalifornia()).use { driver ->
        val onboarding = driver.launch().runUntil(OnboardingActivity::class.java)
        // With no [last] pair the walk stops after the weather page. The next line waits for the
        // privacy page.
        driver.onboardingPages(onboarding)
        driver.runUntil(OnboardingActivity::class.java) { "Your privacy choices" in it.pageText() }
        ScreenText.tap(onboarding.page()!!, "Privacy choices")
        val policy = driver.runUntil(CcpaActivity::class.java) { "Controls" in ScreenText.collect(it.window.decorView) }
        // The policy screen's WebView has last loaded the served privacy page.
        assertEquals("https://www.valley5.example/privacy.html", shadowOf(policy.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        ScreenText.tap(policy.window.decorView, "Controls")
        driver.runUntil(CcpaActivity::class.java) { "Personalized ads" in ScreenText.collect(it.window.decorView) }
    }
}
