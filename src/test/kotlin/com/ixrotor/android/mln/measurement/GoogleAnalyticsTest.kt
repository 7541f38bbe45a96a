/*
 * Runs the app under Robolectric and checks that a tracker's hits are queued in the GAHitsRegister
 * database and retried until the server accepts them. The test makes the server fail, sends one
 * event and waits until that event is stored. It then restores the server, sends a screen view and
 * waits until the queue is empty. waitFor polls the store on its own single thread until its
 * condition holds or ten seconds pass.
 */
package com.ixrotor.android.mln.measurement

import com.ixrotor.android.mln.measurement.register.GAHitsRegister
import com.ixrotor.android.mln.measurement.register.Hit
import com.obdaro.android.mln.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.Executors

/** Hits are stored, sent through the app's network to the stand-in server, and dropped once it took them. */
@RunWith(RobolectricTestRunner::class)
class GoogleAnalyticsTest {
    /**
     * One thread serves every query made by waitFor, so reads never run on the test's own thread.
     */
    private val database = Executors.newSingleThreadExecutor()

    @Test
    fun aHitIsKeptWhileTheServerFailsAndDroppedOnceSent() {
        AppDriver().use { app ->
            val context = RuntimeEnvironment.getApplication()
            val tracker = GoogleAnalytics.getInstance(context).newTracker("UA-1350-1", "client-7")
            app.server.setBroken(true)
            tracker.send(EventBuilder().setCategory("article").setAction("share").build())
            val kept = waitFor { it.size == 1 }.single()
            // The stored hit keeps its whole query string, so the parameters and their order can
            // be checked together.
            assertEquals("v=1&tid=UA-1350-1&cid=client-7&t=event&ec=article&ea=share", kept.queryParams)

            app.server.setBroken(false)
            tracker.send(ScreenViewBuilder().setScreenName("Home").build())
            // The queue empties only after the server works again, and the event stored earlier
            // must leave it as well.
            assertTrue(waitFor { it.isEmpty() }.isEmpty())
        }
    }

    /** The stored hits once [done] holds for them (Room reads off the main thread), or after 10 s. */
    private fun waitFor(done: (List<Hit>) -> Boolean): List<Hit> {
        val dao = GAHitsRegister.getInstance(RuntimeEnvironment.getApplication()).hitDao()
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            // Reads at most the 20 oldest hits, more than the two this test sends.
            val hits = database.submit<List<Hit>> { dao.getOldest(20) }.get()
            // At the deadline the last read is returned as it is, so the caller's assertion
            // reports the failure rather than waitFor throwing.
            if (done(hits) || System.currentTimeMillis() > deadline) return hits
            Thread.sleep(50)
        }
    }
}
