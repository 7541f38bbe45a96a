/*
 * Runs the app's start-up on Robolectric inside an AppDriver, which use closes after the block
 * even when an assertion fails. One run ends on home showing the four section titles; the other
 * ends on the loading error screen and, after retry, on home.
 */
package com.obdaro.android.mln

import android.widget.TextView
import com.obdaro.android.mln.features.homescreen.views.activities.HomeScreenActivity
import com.obdaro.android.mln.features.splash.views.AppLoadingErrorActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartUpTest {

    @Test
    fun launcherLoadsTheServedContentAndEndsOnHome() {
        AppDriver().use { app ->
            app.launch().runUntil(HomeScreenActivity::class.java) {
                ScreenText.collect(it.window.decorView).containsAll(listOf("News", "Weather", "Video", "Photos"))
            }
        }
    }

    @Test
    fun serverDownShowsTheErrorAndRetryReachesHome() {
        AppDriver().use { app ->
            app.server.setBroken(true)
            val error = app.launch().runUntil(AppLoadingErrorActivity::class.java)
            // Mended before the retry tap, so the second load succeeds and home can be reached.
            app.server.setBroken(false)
            assertTrue(error.findViewById<TextView>(R.id.retry_button).performClick())
            app.runUntil(HomeScreenActivity::class.java)
        }
    }
}
