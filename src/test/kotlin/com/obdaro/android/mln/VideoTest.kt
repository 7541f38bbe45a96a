/*
 * Drives the app from launch to home and then into a video screen, checking what the player is
 * handed and when it plays. video() fixes the autoplay setting, reaches home, starts the screen
 * the test builds an intent for, and hands both driver and screen to the test's check. playedBy()
 * watches a player until it plays and returns its media URI. The page() and firstCell() helpers
 * dig the current pager fragment and the first video row out of the view tree.
 */
package com.obdaro.android.mln

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.Player
import com.obdaro.android.mln.app.ui.stream.video.fragments.FullscreenVideoFragment
import com.obdaro.android.mln.app.ui.stream.video.fragments.VideoStreamFragment
import com.obdaro.android.mln.app.ui.stream.video.activities.VideoStreamActivity
import com.obdaro.android.mln.app.ui.stream.video.interfaces.PlayerActivity
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.categoryviewer.LiveVideoFragment
import com.obdaro.android.mln.categoryviewer.SubcategoryViewPager
import com.obdaro.android.mln.categoryviewer.ViewCategoryActivity
import com.obdaro.android.mln.content.navigation.MlnUriIntents
import com.obdaro.android.mln.features.homescreen.views.activities.HomeScreenActivity
import com.obdaro.android.mln.video.FullscreenVideoViewerActivity
import com.obdaro.android.mln.views.VideoPlayerView
import com.obdaro.mlndata.content.uri.MlnNavUri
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
import org.robolectric.annotation.Config
import java.nio.file.Files
import java.nio.file.Path

/** Video from the program's start against the stand-in server: the video stream, the video viewer and live video. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1800dp")
class VideoTest {
    @get:Rule val tmp = TemporaryFolder()
    /**
     * The media URI the served video items point to; each played clip is compared with it.
     */
    private val clip = "https://media.valley5.example/video/sample-clip.mp4"

    /** From the launcher to home with the autoplay setting at [autoPlay], then to the screen [open] starts from home. */
    private fun <T : Activity> video(autoPlay: Int, type: Class<T>, open: (HomeScreenActivity) -> Intent, data: Path = AppDriver.SERVED, check: (AppDriver, T) -> Unit) {
        // The preference is written after returningUser and before launch, so it is in place
        // before any screen of the run starts; autoPlay is a string resource id whose text becomes
        // the stored value.
        AppDriver(data).use { app ->
            val context = RuntimeEnvironment.getApplication()
            val prefs = MobileLocalNews.getSharedPreferences(context)
            app.returningUser()
            prefs.edit().putString(context.getString(R.string.cnt_autoplay), context.getString(autoPlay)).apply()
            val home = app.launch().runUntil(HomeScreenActivity::class.java) { "News" in ScreenText.collect(it.window.decorView) }
            home.startActivity(open(home))
            val screen = app.runUntil(type)
            // A failed check is rethrown with the text of whatever activity is on top appended,
            // keeping the original error as its cause.
            try {
                check(app, screen)
            } catch (e: AssertionError) {
                throw AssertionError(e.message + "\n" + ScreenText.dump(app.top!!.window.decorView), e)
            }
        }
    }

    /** Runs until [player] has played; what it was given to play. */
    private fun AppDriver.playedBy(player: Player, start: () -> Unit = {}): String {
        // Set once and never cleared, so a later pause does not undo a play that happened; the
        // listener is added before start() so a play that start() triggers cannot slip past it.
        var played = false
        player.addListener(object : Player.EventListener {
            override fun onIsPlayingChanged(isPlaying: Boolean) { played = played || isPlaying }
        })
        start()
        runUntil(Activity::class.java) { played }
        // Reports the URI of the item loaded now; the non-null assertions throw if the player has
        // no item.
        return player.currentMediaItem!!.playbackProperties!!.uri.toString()
    }

    @Test
    fun aTapOnAVideoGivesThePlayerTheServedClipAndItPlays() = video(R.string.disabled_value, ViewCategoryActivity::class.java,
        { MlnUriIntents.forSubcategory(it, MlnNavUri("300", "301")) }) { app, screen ->
        val stream = app.runUntil(ViewCategoryActivity::class.java) { (it.page() as? VideoStreamFragment)?.firstCell()?.findViewById<View>(R.id.still_image)?.isShown == true }.page() as VideoStreamFragment
        assertTrue(ScreenText.collect(stream.view!!).containsAll(listOf("Video: Founders Day parade highlights", "Video: Your weekend weather outlook")))
        val player = stream.getPlayerContainer().player
        // With autoplay disabled the player must still not be set to play after 25 steps, so only
        // the tap on the still image may start it.
        repeat(25) { app.step() }
        assertFalse(player.playWhenReady)
        assertEquals(clip, app.playedBy(player) { assertTrue(stream.firstCell()!!.findViewById<View>(R.id.still_image).performClick()) })
    }

    @Test
    fun withAutoplayTheVideoStreamPlaysTheFirstVideoAndRotationMovesItFullScreenAndBack() = video(R.string.enabled_value, VideoStreamActivity::class.java,
        { MlnUriIntents.forVideoStream(it, MlnNavUri("300", "301")) }) { app, screen ->
        val stream = screen.streamFrag
        // Waits for the stream's view and a first video row; with autoplay enabled, playedBy needs
        // no start action.
        app.runUntil(VideoStreamActivity::class.java) { stream.view != null && stream.firstCell() != null }
        val player = stream.getPlayerContainer().player
        assertEquals(clip, app.playedBy(player))
        // Landscape adds the fullscreen fragment and moves the player's texture view into its
        // video frame; portrait removes the fragment and returns the view to the first row's
        // frame, both checked by identity.
        app.rotate("land")
        val fullscreen = screen.supportFragmentManager.findFragmentByTag(PlayerActivity.FULLSCREEN_TAG) as FullscreenVideoFragment
        assertTrue(stream.getPlayerContainer().textureView.parent === fullscreen.view!!.findViewById<View>(R.id.video_frame))
        app.rotate("port")
        repeat(5) { app.step() }
        assertNull(screen.supportFragmentManager.findFragmentByTag(PlayerActivity.FULLSCREEN_TAG))
        assertTrue(stream.getPlayerContainer().textureView.parent === stream.firstCell()!!.findViewById<View>(R.id.video_frame))
    }

    @Test
    fun theVideoViewerPlaysTheStorysClipAfterThePreroll() = video(R.string.enabled_value, FullscreenVideoViewerActivity::class.java,
        { MlnUriIntents.forVideoViewer(it, MlnNavUri("300", "301", "v5-301-weather")) }) { app, screen ->
        val view = screen.findViewById<VideoPlayerView>(R.id.player_view)
        // The view has no player until the viewer has set one up, so playedBy waits for it.
        app.runUntil(FullscreenVideoViewerActivity::class.java) { view.player != null }
        assertEquals(clip, app.playedBy(view.player!!))
    }

    @Test
    fun theVideoViewerShowsItsErrorWhenTheClipIsNotServed() = video(R.string.enabled_value, FullscreenVideoViewerActivity::class.java,
        { MlnUriIntents.forVideoViewer(it, MlnNavUri("300", "301", "v5-301-weather")) },
        AppDriver.servedWith(tmp.newFolder().toPath()).also { Files.delete(it.resolve("media.valley5.example/video/sample-clip.mp4")) }) { app, screen ->
        app.runUntil(FullscreenVideoViewerActivity::class.java) { it.findViewById<View>(R.id.error_frame).visibility == View.VISIBLE }
        assertFalse(screen.isFinishing)
    }

    @Test
    fun theLiveSubcategoryShowsItsImageThenPlaysItsStream() = video(R.string.disabled_value, ViewCategoryActivity::class.java,
        { MlnUriIntents.forSubcategory(it, MlnNavUri("300", "302")) }) { app, screen ->
        app.runUntil(ViewCategoryActivity::class.java) { it.page() is LiveVideoFragment && it.page().view?.findViewById<View>(R.id.still_image)?.isShown == true }
        // The live page's player must play the .m3u8 playlist once its still image is tapped.
        val view = screen.page().view!!.findViewById<VideoPlayerView>(R.id.video_player)
        assertEquals("https://media.valley5.example/video/live.m3u8", app.playedBy(view.player!!) { view.findViewById<View>(R.id.still_image).performClick() })
    }

    /**
     * For a position it has already filled, instantiateItem returns that fragment rather than a
     * new one; the hard casts throw if the pager's adapter is not yet set.
     */
    private fun ViewCategoryActivity.page(): Fragment = findViewById<SubcategoryViewPager>(R.id.pager).let { (it.adapter as FragmentStatePagerAdapter).instantiateItem(it, it.currentItem) as Fragment }

    /** The first video cell (a push topic row may come before it). */
    private fun VideoStreamFragment.firstCell(): View? = generateSequence(listOf(view!!)) { level -> level.flatMap { (it as? ViewGroup)?.children.orEmpty() }.ifEmpty { null } }
        .flatten().filterIsInstance<RecyclerView>().first().children.firstOrNull { it.findViewById<View>(R.id.video_frame) != null }
}
