/*
 * Drives the app from its launcher under Robolectric to check audio: a story's listen link, the
 * playback notification and its buttons, the audio dashboard and a streaming subcategory. story
 * builds on news, and each helper walks one screen further and hands the activity it reached to a
 * check lambda. The media session is never taken from the service directly but from the token of
 * an AudioService.Connection found in ShadowServiceBindings, so session() stays null until some
 * screen has bound to the service. until and notifying step the app until the session or the
 * notification reaches a given state, so the tests wait on state rather than on a step count,
 * except where they prove that nothing changes.
 */
package com.obdaro.android.mln

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.view.Window
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.FragmentStatePagerAdapter
import com.obdaro.android.mln.audio.AudioService
import com.obdaro.android.mln.audio.views.AudioDashboardFragment
import com.obdaro.android.mln.audio.views.StreamingAudioView
import com.obdaro.android.mln.categoryviewer.SubcategoryViewPager
import com.obdaro.android.mln.categoryviewer.ViewCategoryActivity
import com.obdaro.android.mln.content.navigation.MlnUriIntents
import com.obdaro.android.mln.features.article.views.activities.ArticleStreamActivity
import com.obdaro.android.mln.features.homescreen.views.activities.HomeScreenActivity
import com.obdaro.mlndata.content.uri.MlnNavUri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Audio from the program's start against the stand-in server: a story's audio, its notification and dashboard, a live stream. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1800dp")
class AudioTest {
    /**
     * The story title is both the text looked for on the category screen and the article title
     * expected after the tap; opening and closing are the titles the session reports for the
     * playlist's first and then its second entry.
     */
    private val concert = "Summer concert series opens at Riverside Park"
    private val opening = "Concert series: the opening set"
    private val closing = "Concert series: the closing set"
    /**
     * A getter, so every use reads RuntimeEnvironment afresh instead of keeping the value seen
     * when the test object was built.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    /** From the launcher to home and the News tile, until the category shows the concert story's tease. */
    private fun news(check: (AppDriver, ViewCategoryActivity) -> Unit) = AppDriver().use { app ->
        val home = home(app)
        // The click goes to the list item that contains the News text, not to the text view, which
        // need not hold the listener; each `!!` fails the test if home has no list or no such
        // item.
        home.list()!!.let { it.findContainingItemView(it.findText("News"))!!.performClick() }
        // findText is treated as throwing when the text is missing, so the wait ends only once the
        // category screen shows the concert story's tease.
        val category = app.runUntil(ViewCategoryActivity::class.java) { c -> runCatching { c.window.decorView.findText(concert) }.isSuccess }
        try {
            check(app, category)
        } catch (e: AssertionError) {
            // Rethrows with the top screen's text appended and keeps the original error as its
            // cause, so a failed check also shows what was on screen.
            throw AssertionError(e.message + "\n" + ScreenText.dump(app.top!!.window.decorView), e)
        }
    }

    /** On from the category: a tap on the concert story's tease, until the article screen shows the story. */
    private fun story(check: (AppDriver, ArticleStreamActivity) -> Unit) = news { app, category ->
        val tease = category.window.decorView.findText(concert)
        // Climbs the tease's ancestors to the first view with a click listener; first throws if
        // there is none, and performClick returns true only if a listener ran.
        assertTrue(generateSequence(tease as View) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick())
        // The article title is trimmed before comparing, so whitespace around the rendered title
        // does not stop the wait.
        check(app, app.runUntil(ArticleStreamActivity::class.java) { it.activeCard()?.title()?.trim() == concert })
    }

    private fun home(app: AppDriver): HomeScreenActivity {
        // More than two children means the home list has laid out real rows; `?: 0` keeps waiting
        // while the list is not there yet.
        return app.returningUser().launch().runUntil(HomeScreenActivity::class.java) { (it.list()?.childCount ?: 0) > 2 }
    }

    /** The page's script plays its part: the story's "Listen" link sends the open-audio signal. */
    private fun listen(screen: ArticleStreamActivity) {
        // The card's web view is read through its shadow, because only the shadow records the HTML
        // given to loadDataWithBaseURL.
        val web = screen.activeCard()!!.findViewById<WebView>(R.id.web_view)
        // groupValues[1] is the quoted href of the anchor whose text is "Listen: the opening set";
        // `!!` fails the test if the page holds no such link.
        val href = Regex("<a href=\"([^\"]*)\">Listen: the opening set</a>").find(shadowOf(web).lastLoadDataWithBaseURL.data)!!.groupValues[1]
        // Hands the link straight to the app's WebViewClient, as a navigation from the page would,
        // so the app's own URL handling is what starts the audio.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, href)
    }

    /** The media session of what the service plays, through a screen's connection to the service. */
    private fun session(): MediaControllerCompat? = ShadowServiceBindings.bindings.keys.filterIsInstance<AudioService.Connection>()
        .firstNotNullOfOrNull { it.token }?.let { MediaControllerCompat(context, it) }

    /** Runs until the session is in [state] with [title]. */
    private fun AppDriver.until(state: Int, title: String): MediaControllerCompat {
        // Activity::class.java lets any top screen count; `== true` turns a missing session or a
        // missing state into false, so the loop keeps stepping.
        runUntil(Activity::class.java) { session()?.let { it.playbackState?.state == state && it.metadata?.description?.title == title } == true }
        // session() makes a new controller on each call, so the returned one reflects the state
        // reached by the wait.
        return session()!!
    }

    /**
     * singleOrNull gives null both when nothing is posted and when more than one notification is,
     * so waits on it go on in either case.
     */
    private fun notification(): Notification? =
        shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.singleOrNull()

    /** Runs until the notification offers the buttons [actions], and gives it. */
    private fun AppDriver.notifying(vararg actions: String): Notification {
        // List equality checks the button titles and their order, so Pause, Next, Close differs
        // from Play, Next, Close.
        runUntil(Activity::class.java) { notification()?.actionTitles() == actions.toList() }
        return notification()!!
    }

    private fun Notification.title() = extras.getCharSequence(Notification.EXTRA_TITLE).toString()
    private fun Notification.actionTitles() = actions.map { it.title.toString() }
    /**
     * single fails the test unless exactly one button carries the title; send fires that button's
     * PendingIntent as a tap would.
     */
    private fun Notification.tap(action: String) = actions.single { it.title == action }.actionIntent.send()

    @Test
    fun theStorysAudioSignalPlaysItsPlaylistInTheForegroundWithItsTitleInTheNotification() = story { app, screen ->
        listen(screen)
        // The session must report the opening set as playing before anything else is checked, and
        // its media URI is the served tone file.
        val session = app.until(PlaybackStateCompat.STATE_PLAYING, opening)
        assertEquals("https://media.valley5.example/audio/tone-440hz.wav", session.metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI))
        // single asserts that exactly one service runs; the cast gives access to its Robolectric
        // shadow and the foreground state recorded there.
        val service = shadowOf(app.runningServices.single() as AudioService)
        // The service must be in the foreground and its foreground notification titled with the
        // playing entry.
        app.runUntil(Activity::class.java) { !service.isForegroundStopped && service.lastForegroundNotification?.title() == opening }
        // the story's image, loaded from the server
        app.runUntil(Activity::class.java) { notification()?.getLargeIcon() != null }
        // Waits for the buttons a playing entry with a next entry offers.
        app.notifying("Pause", "Next", "Close")
        // the playlist's second part follows
        app.until(PlaybackStateCompat.STATE_PLAYING, closing)
    }

    @Test
    fun pauseAndNextFromTheNotificationActOnThePlayer() = story { app, screen ->
        listen(screen)
        app.until(PlaybackStateCompat.STATE_PLAYING, opening)
        // Pause goes through the notification's PendingIntent, not the session's transport
        // controls.
        app.notifying("Pause", "Next", "Close").tap("Pause")
        // The position at the moment of pausing is kept to compare with after more steps.
        val position = app.until(PlaybackStateCompat.STATE_PAUSED, opening).playbackState.position
        repeat(20) { app.step() }
        // Twenty more steps with the same position show that the player really stopped, not only
        // that the state label changed.
        assertEquals(position, session()!!.playbackState.position)
        app.notifying("Play", "Next", "Close").tap("Next")
        // Next while paused moves to the closing set and keeps the player paused.
        app.until(PlaybackStateCompat.STATE_PAUSED, closing)
        // On the last entry the notification offers Previous where it offered Next.
        app.notifying("Previous", "Play", "Close").tap("Play")
        // Play must resume and move the position past zero, that is, actually advance.
        app.runUntil(Activity::class.java) { session()!!.playbackState.let { it.state == PlaybackStateCompat.STATE_PLAYING && it.position > 0 } }
        assertEquals(closing, notification()!!.title())
    }

    @Test
    fun aPauseOnceThePlaylistHasEndedLeavesItStoppedAndPlayStartsItAgain() = story { app, screen ->
        listen(screen)
        // The test waits through the opening set into the closing set, then until playback of that
        // last entry is no longer PLAYING, which marks the playlist's end.
        app.until(PlaybackStateCompat.STATE_PLAYING, closing)
        app.runUntil(Activity::class.java) { session()!!.playbackState.state != PlaybackStateCompat.STATE_PLAYING }
        // a headset's pause button
        session()!!.transportControls.pause()
        // Ten steps give the pause time to act before play is sent.
        repeat(10) { app.step() }
        session()!!.transportControls.play()
        // Play after the end must start the closing set playing again.
        app.until(PlaybackStateCompat.STATE_PLAYING, closing)
    }

    @Test
    fun theDashboardShowsWhatTheTeasesPlayButtonPlaysAndItsButtonsControlIt() = news { app, screen ->
        val tease = generateSequence(screen.window.decorView.findText(concert) as View) { it.parent as? View }.first { it.id == R.id.root_card }
        assertTrue(tease.findViewById<View>(R.id.audio_play_frame).performClick())
        app.until(PlaybackStateCompat.STATE_PLAYING, opening)
        // The dashboard fragment already sits in the audio_dash_frame; the menu item below opens
        // it.
        val dashboard = screen.supportFragmentManager.findFragmentById(R.id.audio_dash_frame) as AudioDashboardFragment
        val menu = shadowOf(screen).optionsMenu
        // The menu item is found by its title as the string resource gives it; single fails unless
        // exactly one item matches.
        val item = (0 until menu.size()).map { menu.getItem(it) }.single { it.title == screen.getString(R.string.audio_dashboard) }
        // onMenuItemSelected returns true only if the screen handled the item.
        assertTrue(screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item))
        // Steps so the dashboard's view can show the current entry.
        repeat(20) { app.step() }
        val view = dashboard.requireView()
        assertEquals(opening, view.findViewById<TextView>(R.id.audioTitle).text.toString())
        // The play button toggles, so a tap while playing pauses.
        view.findViewById<View>(R.id.playButton).performClick()
        app.until(PlaybackStateCompat.STATE_PAUSED, opening)
        view.findViewById<View>(R.id.nextButton).performClick()
        app.until(PlaybackStateCompat.STATE_PAUSED, closing)
        repeat(5) { app.step() }
        // The dashboard's title follows the move to the closing set after a few steps.
        assertEquals(closing, view.findViewById<TextView>(R.id.audioTitle).text.toString())
    }

    @Test
    fun thePlayButtonOfTheStoryPlaysOnOnceTheScreensCloseUntilNoisyOutputPausesItAndCloseEndsTheService() = story { app, screen ->
        screen.activeCard()!!.findViewById<View>(R.id.audio_play_icon).performClick()
        // Playing starts from the card's play icon, without the listen link.
        app.until(PlaybackStateCompat.STATE_PLAYING, opening)
        // Finishes the top screen and steps, one screen at a time, until none remains; also runs
        // step after each finish.
        while (app.top != null) app.top!!.finish().also { app.step() }
        // With no screen left the notification still offers Pause, so playback goes on.
        assertEquals(listOf("Pause", "Next", "Close"), notification()!!.actionTitles())
        // headphones unplugged
        context.sendBroadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        repeat(10) { app.step() }
        // The noisy-output broadcast paused the player, so the notification now offers Play.
        assertEquals(listOf("Play", "Next", "Close"), notification()!!.actionTitles())
        notification()!!.tap("Close")
        repeat(10) { app.step() }
        // Close removes the notification and leaves no running service.
        assertEquals(null, notification())
        assertTrue(app.runningServices.isEmpty())
    }

    @Test
    fun aStreamingSubcategoryPlaysItsStream() = AppDriver().use { app ->
        val home = home(app)
        // Opens the subcategory through the app's own intent builder for that nav URI rather than
        // through taps.
        home.startActivity(MlnUriIntents.forSubcategory(home, MlnNavUri("500", "504")))
        // Waits until the pager's current page holds a StreamingAudioView.
        val screen = app.runUntil(ViewCategoryActivity::class.java) { it.page()?.findViewById<StreamingAudioView>(R.id.streaming_audio_view) != null }
        val player = screen.page()!!.findViewById<StreamingAudioView>(R.id.streaming_audio_view)
        // The first child of the player is the control that is clicked.
        assertTrue(player.getChildAt(0).performClick())
        // The stream counts as playing only once its position has moved past zero.
        app.runUntil(Activity::class.java) { session()?.playbackState?.let { it.state == PlaybackStateCompat.STATE_PLAYING && it.position > 0 } == true }
        val metadata = session()!!.metadata
        assertEquals("Valley 5 Radio", metadata.description.title)
        // The stream plays from a playlist URL rather than from a single audio file.
        assertEquals("https://media.valley5.example/audio/live.m3u", metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI))
    }

    /** The view of the page the category's pager shows. */
    private fun ViewCategoryActivity.page(): View? = findViewById<SubcategoryViewPager>(R.id.pager).let {
        (it.adapter as? FragmentStatePagerAdapter)?.let { a -> (a.instantiateItem(it, it.currentItem) as androidx.fragment.app.Fragment).view }
    }
}
