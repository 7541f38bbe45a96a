package com.obdaro.android.mln

import android.content.ComponentName
import android.content.Intent
import android.content.IntentSender
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.obdaro.android.mln.categoryviewer.ViewCategoryActivity
import com.obdaro.android.mln.features.article.views.activities.ArticleStreamActivity
import com.obdaro.android.mln.features.gallery.view.activities.GalleryActivity
import com.obdaro.android.mln.features.gallery.view.activities.ImageViewerActivity
import com.obdaro.android.mln.features.homescreen.views.activities.HomeScreenActivity
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.android.mln.video.FullscreenVideoViewerActivity
import com.obdaro.android.mln.views.PagingLayoutManager
import com.obdaro.mlndata.content.uri.MlnNavUri
import com.obdaro.mlndata.content.uri.MlnUri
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
import org.robolectric.shadows.ShadowLog
import java.nio.file.Files
import java.nio.file.Path

/**
 * Null while the fragment is unattached or its view is not a RecyclerView; runUntil's childCount
 * ?: 0 treats that as not ready.
 */
internal fun HomeScreenActivity.list() = supportFragmentManager.findFragmentById(R.id.home_screen_fragment_container_view)?.view as? RecyclerView

internal fun ArticleStreamActivity.list() = findViewById<RecyclerView>(R.id.recycler_view)

/** The card of the story the stream shows (its active position). */
internal fun ArticleStreamActivity.activeCard(): ViewGroup? = list()?.let { list ->
    (list.layoutManager as PagingLayoutManager).activePosition.let { list.findViewHolderForLayoutPosition(it)?.itemView as? ViewGroup }
}

/**
 * findViewById yields null on a view without title_view, so calling this on such a view throws;
 * callers guard only on activeCard being null.
 */
internal fun View.title() = findViewById<TextView>(R.id.title_view).text.toString()

/** Reading a story: from the launcher to home, the News tile and a tease tap, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1800dp")
class ArticleTest {
    // A fresh directory per test, deleted afterwards, for the data copies made by servedWith.
    @get:Rule val tmp = TemporaryFolder()

    // Expected card titles: the swipe test shows library is the story after council in the same
    // subcategory.
    private val council = "Council approves summer road budget"
    private val library = "Main library reopens after renovation"

    /** Opens the council story from the News category's first tab and runs until the article screen shows it. */
    private fun article(data: Path = AppDriver.SERVED, check: (AppDriver, ArticleStreamActivity) -> Unit) {
        AppDriver(data).use { app ->
            app.returningUser()
            // Waits until the home list holds more than two children, so the News tile can be
            // found among them.
            val home = app.launch().runUntil(HomeScreenActivity::class.java) { (it.list()?.childCount ?: 0) > 2 }
            // findText finds the label; findContainingItemView climbs to the list item that holds
            // it, whose click opens the category.
            home.list()!!.let { it.findContainingItemView(it.findText("News"))!!.performClick() }
            val screen = open(app, council)
            // The catch rethrows with the top screen's text dump appended and keeps the original
            // error as cause.
            try {
                check(app, screen)
            } catch (e: AssertionError) {
                throw AssertionError(e.message + "\n" + ScreenText.dump(app.top!!.window.decorView), e)
            }
        }
    }

    /** Taps the tease [title] on the category screen and runs until its story is the active card, with the story's menu. */
    private fun open(app: AppDriver, title: String): ArticleStreamActivity {
        // findText throws when the title is absent, so runCatching turns it into a wait for the
        // tease to appear.
        val category = app.runUntil(ViewCategoryActivity::class.java) { c -> runCatching { c.window.decorView.findText(title) }.isSuccess }
        val tease = category.window.decorView.findText(title)
        // Climbs from the text through its parents to the first view with a click listener;
        // performClick returns true only if a listener ran.
        assertTrue(generateSequence(tease as View) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick())
        // Waiting for the share view as well means the story's menu exists before the check runs.
        return app.runUntil(ArticleStreamActivity::class.java) { it.activeCard()?.title() == title && it.findViewById<View>(R.id.share) != null }
    }

    /** The page's script, once loaded, signals that it is ready (the app waits for it before the story can be left). */
    private fun ready(app: AppDriver, screen: ArticleStreamActivity) {
        val web = screen.activeCard()!!.web()
        // Handing the signal URL to the web view client stands in for the page script's own call.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "mlnsignal://ready")
        repeat(20) { app.step() }
    }

    @Test
    fun aStoryTapShowsItsTitleAndTextAndASwipeShowsTheNextAndBackThePrevious() = article { app, screen ->
        val card = screen.activeCard()!!
        // the sample station has no paywall: no meter
        assertFalse(screen.findViewById<View>(R.id.meter_status).isShown)
        assertTrue("Valley 5 News Staff" in card.findViewById<TextView>(R.id.byline_view).text)
        // The shadow keeps the last loadDataWithBaseURL call, so its baseUrl and data show the
        // page the app rendered.
        val page = shadowOf(card.web()).lastLoadDataWithBaseURL
        assertEquals("https://templates.valley5.example/article/", page.baseUrl)
        assertTrue(page.data.contains("<article id=\"article\"><p>The Valley City council approved the summer road budget"))
        ready(app, screen)
        // through the story to its footer, then on to the next story of the subcategory
        repeat(2) { app.swipe(screen.list(), up = true) }
        assertEquals(library, screen.activeCard()!!.title())
        app.swipe(screen.list(), up = false)
        assertEquals(council, screen.activeCard()!!.title())
    }

    @Test
    fun aLinkToAnotherStationStoryOpensItAndASignalOpensItsCategory() = article { app, screen ->
        val web = screen.activeCard()!!.web()
        val client = shadowOf(web).webViewClient
        // True means the app handled the link itself; here it starts the category screen for the
        // nav uri "600".
        assertTrue(client.shouldOverrideUrlLoading(web, web.href("the latest from Sports")))
        assertStarted(ViewCategoryActivity::class.java, MlnNavUri("600"))
        // The result is ignored; the check is that a new stream screen opens.
        client.shouldOverrideUrlLoading(web, web.href("Volunteers plant 200 trees at Riverside Park"))
        // it !== screen skips the current stream, so only a newly started one showing the park
        // story passes.
        val story = app.runUntil(ArticleStreamActivity::class.java) { it !== screen && it.activeCard()?.title() == "Volunteers plant 200 trees at Riverside Park" }
        assertEquals(MlnNavUri("100", "102", "v5-102-park").toString(), story.intent.uri().toString())
    }

    @Test
    fun theStorysImageGalleryAndVideoOpenTheirViewers() = article { app, screen ->
        assertTrue(screen.activeCard()!!.findViewById<View>(R.id.image_view).performClick())
        assertStarted(ImageViewerActivity::class.java, MlnNavUri("100", "101", "v5-101-council"))
        // Back finishes the stream; AppDriver resumes the category screen so open can tap the next
        // tease.
        screen.onBackPressedDispatcher.onBackPressed()
        val market = open(app, "Farmers market adds a Wednesday evening day")
        assertTrue(market.activeCard()!!.findViewById<View>(R.id.image_view).performClick())
        assertStarted(GalleryActivity::class.java, MlnNavUri("100", "101", "v5-101-market"))
        market.onBackPressedDispatcher.onBackPressed()
        // a video story: its text links to the video
        val web = open(app, "River Street bridge to close for repainting").activeCard()!!.web()
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, web.href("Watch: crews prepare the railings"))
        assertStarted(FullscreenVideoViewerActivity::class.java, MlnNavUri("100", "101", "v5-101-bridge"))
    }

    @Test
    fun anImageLinkToASubcategoryTheStationLacksClosesItsViewerAndLeavesTheStory() {
        // servedWith with no settings is a plain copy of the served data.
        val data = AppDriver.servedWith(tmp.newFolder().toPath())
        val feed = data.resolve("api.feeds.example/1350/5000/feeds/102.json")
        // Points the park link at subcategory 109 in the copy, in place of 102.
        Files.writeString(feed, Files.readString(feed).replace("#MLNJUMP/nav/100/102/v5-102-park", "#MLNJUMP/nav/100/109/v5-102-park"))
        article(data) { app, screen ->
            val web = screen.activeCard()!!.web()
            shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, web.href("Volunteers plant 200 trees at Riverside Park"))
            val story = app.runUntil(ArticleStreamActivity::class.java) { it !== screen && it.activeCard()?.title() == "Volunteers plant 200 trees at Riverside Park" }
            assertTrue(story.activeCard()!!.findViewById<View>(R.id.image_view).performClick())
            // peek leaves the intent queued, so AppDriver still starts the viewer on its next
            // step.
            assertEquals(ImageViewerActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().component!!.className)
            // Passes only once the viewer has closed itself and the story screen is back on top.
            app.runUntil(ArticleStreamActivity::class.java) { app.top === story }
        }
    }

    @Test
    fun theFontSizeChoiceChangesTheTextAndIsKeptForTheNextStory() = article { app, screen ->
        val card = screen.activeCard()!!
        val text = card.findViewById<TextView>(R.id.native_view).textSize
        val web = card.web().settings.defaultFontSize
        assertTrue(screen.findViewById<View>(R.id.changeFontSize).performClick())
        repeat(5) { app.step() }
        val dialog = (screen.supportFragmentManager.findFragmentByTag("dialog") as DialogFragment).dialog!!.window!!.decorView
        // The slider starts at 0 for a user who has not changed the size before.
        assertEquals(0, dialog.findViewById<SeekBar>(R.id.sizeSeeker).progress)
        dialog.findViewById<View>(R.id.article_font_resize_increase_button).performClick()
        dialog.findViewById<View>(R.id.article_font_resize_done_button).performClick()
        repeat(5) { app.step() }
        val larger = card.findViewById<TextView>(R.id.native_view).textSize
        assertTrue(larger > text)
        // One increase step raises the web view's default font size by exactly 2.
        assertEquals(web + 2, card.web().settings.defaultFontSize)
        // back to the category, and another story
        screen.onBackPressedDispatcher.onBackPressed()
        // The choice carries over: the next story opens at the enlarged sizes, not the defaults.
        val next = open(app, library).activeCard()!!
        assertEquals(larger, next.findViewById<TextView>(R.id.native_view).textSize)
        assertEquals(web + 2, next.web().settings.defaultFontSize)
    }

    @Test
    fun shareBuildsTheChooserWithTheStorysLinkAndTitleAndTheStorysViewAndShareRecordTheirEvents() = article { app, screen ->
        val link = "https://www.valley5.example/stories/v5-101-council.html"
        // events holds pairs of event name and parameter bundle; the last VIEW_ITEM belongs to
        // this story.
        val view = FirebaseAnalytics.getInstance(screen).events.last { it.first == FirebaseAnalytics.Event.VIEW_ITEM }.second
        assertEquals(link, view.getString(FirebaseAnalytics.Param.ITEM_ID))
        // in debug mode (the debug switch) the debug recorder's record goes to the log, which the feedback e-mail attaches
        MLNSession.getExistingInstance(screen).setDebugMode(true)
        assertTrue(screen.findViewById<View>(R.id.share).performClick())
        // With debug mode on, the share action's record goes to the log, which ShadowLog captures.
        assertTrue(ShadowLog.getLogs().any { "Action=Share via Android, Label=$link" in it.msg })
        // nextStartedActivity takes the chooser off the queue, so AppDriver never starts it as a
        // screen.
        val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION") val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(council, send.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://www.valley5.example/stories/v5-101-council.html"))
        // the chooser reports the chosen target through its callback
        @Suppress("DEPRECATION") val callback = chooser.getParcelableExtra<IntentSender>(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER)!!
        // A chosen mail component, which the app records as share_via_email.
        val chosen = Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail"))
        // Sending the chooser's IntentSender with the chosen extra reaches the app's callback,
        // which logs the share event.
        callback.sendIntent(screen, 0, chosen, null, null)
        repeat(10) { app.step() }
        val event = FirebaseAnalytics.getInstance(screen).events.last()
        assertEquals(FirebaseAnalytics.Event.SHARE, event.first)
        assertEquals("share_via_email", event.second.getString(FirebaseAnalytics.Param.ITEM_NAME))
    }

    /** The screen the app started last is a [type] for [uri]. */
    private fun assertStarted(type: Class<*>, uri: MlnUri) {
        // Each call takes the next queued start, so successive checks see successive starts in
        // order.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        assertEquals(uri.toString(), intent.uri().toString())
    }

    // single() throws if the extras hold no MlnUri or more than one.
    private fun Intent.uri() = extras!!.keySet().map { extras!!.get(it) }.filterIsInstance<MlnUri>().single()

    private fun View.web() = findViewById<WebView>(R.id.web_view)

    /** The address of the link [text] in the story's text handed to the web view. */
    private fun WebView.href(text: String) = Regex("<a href=\"([^\"]*)\">$text</a>").find(shadowOf(this).lastLoadDataWithBaseURL.data)!!.groupValues[1]
}
