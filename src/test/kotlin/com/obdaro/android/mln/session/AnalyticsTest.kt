/*
 * Runs the app under AppDriver and checks what analytics recorded: app_open events for a launcher
 * start and a push tap, renewal of a session whose clock has passed the timeout, and a Sentry
 * crash report sent to the test server. home() launches as a returning user and waits for See all.
 * appOpens() reduces the recorded Firebase events to source-and-target pairs.
 */
package com.obdaro.android.mln.session

import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import com.google.firebase.analytics.FirebaseAnalytics
import com.obdaro.android.mln.AppDriver
import com.obdaro.android.mln.ScreenText
import com.obdaro.android.mln.app.activity.RouterActivity
import com.obdaro.android.mln.features.article.views.activities.ArticleStreamActivity
import com.obdaro.android.mln.features.homescreen.views.activities.HomeScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.threeten.bp.Clock
import org.threeten.bp.Duration

/** The analytics session and crash recording from the program's start, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1800dp")
class AnalyticsTest {
    @get:Rule val tmp = TemporaryFolder()

    /**
     * Its events are read as pairs of event name and parameter bundle.
     */
    private val firebase = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication())

    private fun home(app: AppDriver) =
        app.returningUser().launch().runUntil(HomeScreenActivity::class.java) { app.top === it && "See all" in ScreenText.collect(it.window.decorView) }

    /** The app-open events Firebase Analytics received: where from, and to what. */
    private fun appOpens() = firebase.events.filter { it.first == "app_open" }.map { it.second.getString(FirebaseAnalytics.Param.ITEM_ID) to it.second.getString(FirebaseAnalytics.Param.ITEM_NAME) }

    @Test
    fun aStartFromTheLauncherAndOneFromAPushRecordTheirLaunchReasons() = AppDriver().use { app ->
        firebase.events.clear()
        home(app)
        assertEquals(listOf("Launcher" to "front_page"), appOpens())
        // A news push whose click action opens an article; once its notification is posted, its
        // content intent is sent.
        app.deliverPush(
            "message" to """{"uuid":"p-1","content":{"title":"Oak Street lanes reopen"}}""",
            "attrs" to """{"appId":"1350","type":"news","audienceInfo":{"audienceId":"main-topic","audienceName":"Breaking News"},"clickAction":{"screenType":"ARTICLE_VIEWER","contentUri":"#MLNJUMP/nav/100/103/v5-103-alert-roadwork"}}""",
        )
        val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        // A group summary notification may be posted too, so the first notification without the
        // summary flag is taken as the push's own.
        shadowOf(manager).allNotifications.first { it.flags and Notification.FLAG_GROUP_SUMMARY == 0 }.contentIntent.send()
        val story = app.runUntil(ArticleStreamActivity::class.java)
        val reason = RouterActivity.getLaunchReason(story.intent)!!
        // The launch reason names the article and can be longer than Firebase accepts; for a
        // 150-character reason, only the first 99 characters are expected.
        assertTrue(reason.contains("v5-103-alert-roadwork"))
        // Firebase Analytics takes values of under 100 characters
        assertEquals(listOf("Launcher" to "front_page", "Push" to reason.take(99)), appOpens())
    }

    @Test
    fun aSessionPastItsExpiryIsRenewedWhenTheAppIsOpenedAgain() = AppDriver().use { app ->
        val first = MLNSession.getExistingInstance(home(app))
        // ten minutes and more without activity (the session's clock runs ahead)
        first.setClock(Clock.offset(Clock.systemDefaultZone(), Duration.ofMillis(MLNSession.APP_TIMEOUT_LENGTH + 60_000)))
        // Relaunching with the session clock past the timeout must create a new session; the wait
        // ends on a home that is not finishing and holds another session instance.
        app.launch()
        val home = app.runUntil(HomeScreenActivity::class.java) { app.top === it && !it.isExpiring && MLNSession.getExistingInstance(it) !== first }
        val renewed = MLNSession.getExistingInstance(home)
        assertNotEquals(first.sessionId, renewed.sessionId)
        assertFalse(renewed.isExpired(MLNSession.APP_TIMEOUT_LENGTH))
    }

    @Test
    fun withASentryDsnACrashIsReportedToSentryWithWhatTheSessionRecorded() {
        // Gets its own served data in a new folder.
        val data = AppDriver.servedWith(tmp.newFolder().toPath())
        val main = Looper.getMainLooper().thread
        // Saved before the app starts so the finally block can restore them.
        val handlers = main.uncaughtExceptionHandler to Thread.getDefaultUncaughtExceptionHandler()
        try {
            AppDriver(data).use { app ->
                // the analytics keys name this server (ComScore's stay unset: its native library can't load here)
                val dsn = app.server.baseUrl().replace("://", "://public-key@") + "/sentry.valley5.example/1"
                // The DSN puts a public key as the user part of the server's base URL and ends in
                // project 1, so reports go to this server under the store path below.
                AppDriver.servedWith(data, "SENTRY_V2_DSN" to dsn, "CHARTBEAT_ACCOUNT_ID" to "10001",
                    "CHARTBEAT_DOMAIN" to "www.valley5.example", "QUANTCAST_ID" to "p-sample")
                home(app)
                // the main thread dies of an exception, as in a crash
                main.uncaughtExceptionHandler.uncaughtException(main, IllegalStateException("Sample crash"))
                // Sentry's store endpoint for project 1, placed under the DSN's path prefix.
                val store = "/sentry.valley5.example/api/1/store/"
                val deadline = System.currentTimeMillis() + 20_000
                // Steps the app until the report has arrived or 20 seconds of wall time pass;
                // first below throws if none came.
                while (app.server.received().none { it.path == store } && System.currentTimeMillis() < deadline) app.step()
                val report = app.server.received().first { it.path == store }.body
                assertTrue(report.contains("\"message\":\"Sample crash\""))
                // The report must carry the crash message and the app id the session records.
                assertTrue(report.contains("\"AppId\":\"1350\""))
                // the debug recorder's records are the report's breadcrumbs
                assertTrue(report.contains("Launcher for Category:App Open"))
            }
        } finally {
            // the crash handlers stay with the process: later tests run without them, as without a DSN
            main.uncaughtExceptionHandler = handlers.first
            Thread.setDefaultUncaughtExceptionHandler(handlers.second)
        }
    }
}
