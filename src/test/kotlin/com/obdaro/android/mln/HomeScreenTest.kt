/*
 * Launches the app to its home screen under each front-page style that served settings choose, and
 * checks the visible text, colours, widths and where taps lead. home prepares the data (the served
 * data unchanged, or a new folder with the given settings), waits until the expected fragment type
 * holds a list of more than two children and an optional ready condition, steps further, collects
 * the screen's text once and hands both to the check, rethrowing failures with a dump of the
 * screen. Taps are judged by reading the next started intent from the application's Robolectric
 * shadow, not by running the new screen, and that intent's target is its single MlnUri extra. The
 * toolbar is built with Compose, so its buttons are reached through the semantics tree of the
 * first ViewRootForTest found under it.
 */
package com.obdaro.android.mln

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.obdaro.android.mln.app.activity.SettingsActivity
import com.obdaro.android.mln.categoryviewer.ViewCategoryActivity
import com.obdaro.android.mln.features.article.views.activities.ArticleStreamActivity
import com.obdaro.android.mln.features.homescreen.views.activities.HomeScreenActivity
import com.obdaro.android.mln.features.homescreen.views.fragments.FeaturedStoriesFragment
import com.obdaro.android.mln.features.homescreen.views.fragments.HighlighterFragment
import com.obdaro.android.mln.features.homescreen.views.fragments.PowerStripFragment
import com.obdaro.android.mln.features.homescreen.views.fragments.TilesFragment
import com.obdaro.android.mln.features.homescreen.views.viewholders.NewsListViewHolder
import com.obdaro.android.mln.weather.location.ChannelSelectionActivity
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.uri.MlnJumpUri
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
import java.nio.file.Files

/** The home screen from the program's start, against the stand-in server, in each style the setting FRONT_PAGE_STYLE names. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1800dp")
class HomeScreenTest {
    /**
     * Gives each test its own new folders for data with changed settings.
     */
    @get:Rule val tmp = TemporaryFolder()

    /**
     * The category titles expected in every style that shows category tiles.
     */
    private val categories = listOf("News", "Weather", "Video", "Photos")

    /** Starts the app on data with [settings] and runs it until the home screen shows [style] with its list laid out. */
    private fun <T : Fragment> home(
        style: Class<T>, vararg settings: Pair<String, String>, ready: (HomeScreenActivity) -> Boolean = { true },
        check: (HomeScreenActivity, List<String>) -> Unit,
    ) {
        // With no settings the served data is used as it is; otherwise servedWith writes the
        // settings into a new folder from tmp.
        val data = if (settings.isEmpty()) AppDriver.SERVED else AppDriver.servedWith(tmp.newFolder().toPath(), *settings)
        AppDriver(data).use { app ->
            val home = app.returningUser().launch().runUntil(HomeScreenActivity::class.java) { screen ->
                val fragment = screen.supportFragmentManager.findFragmentById(R.id.home_screen_fragment_container_view)
                // isInstance is false for a null fragment, so the `!!` runs only when a fragment
                // exists; a view that is not a RecyclerView counts as zero children and the wait
                // goes on.
                style.isInstance(fragment) && ((fragment!!.view as? RecyclerView)?.childCount ?: 0) > 2 && ready(screen)
            }
            // Extra steps let the screen settle before its text is taken, since the check sees
            // only this one snapshot.
            repeat(25) { app.step() }
            val text = ScreenText.collect(home.window.decorView)
            try {
                check(home, text)
            } catch (e: AssertionError) {
                // The failure message gains the screen's text and keeps the original error as
                // cause.
                throw AssertionError(e.message + "\n" + ScreenText.dump(home.window.decorView), e)
            }
        }
    }

    /**
     * Robolectric's nextStartedActivity removes the intent it returns, so successive calls give
     * the started intents in order.
     */
    private fun nextStarted() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /**
     * The target is the one extra of type MlnUri; single fails if the intent carries none or more
     * than one.
     */
    private fun android.content.Intent.uri() = extras!!.keySet().map { extras!!.get(it) }.filterIsInstance<MlnUri>().single()

    @Test
    fun tilesShowTheServedCategoriesInTheStationTint() = home(TilesFragment::class.java) { screen, text ->
        assertTrue(text.containsAll(categories))
        val title = screen.list().findText("News")
        // The News tile title must be drawn in the station's tint colour.
        assertEquals(Color.parseColor("#1F4E79"), title.currentTextColor)
    }

    @Test
    fun featuredStoriesShowTheServedStoryCardsAndATapOpensTheStory() = home(FeaturedStoriesFragment::class.java, "FRONT_PAGE_STYLE" to "featured_stories") { screen, text ->
        assertTrue(text.containsAll(listOf("Council approves summer road budget", "Main library reopens after renovation")))
        val story = screen.list().findText("Main library reopens after renovation")
        // Climbs from the story's text to the first ancestor with a click listener and clicks it.
        assertTrue(generateSequence(story as View) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick())
        val top = nextStarted()
        assertEquals(ArticleStreamActivity::class.java.name, top.component!!.className)
        // Both nav URIs are compared through toString, so only their text form needs to match.
        assertEquals(MlnNavUri("100", "101", "v5-101-library").toString(), top.uri().toString())
    }

    /**
     * A shorter screen than the class default, so the list must scroll and its card views are
     * reused for other positions.
     */
    @Test
    @Config(qualifiers = "w411dp-h600dp")
    fun newsListCardsKeepTheirOwnStoriesAsTheListScrolls() {
        // the featured list and both news lists with a hero and one story row each
        val data = AppDriver.servedWith(tmp.newFolder().toPath(), "FRONT_PAGE_STYLE" to "featured_stories", "FEATURED_STYLE_ARTICLE_COUNT" to "1")
        // The feature page file inside the data folder that the settings were written to.
        val page = data.resolve("featurepage.valley5.example/featurepage/v1/1350.json")
        // Turns on the hero and lowers article_count from 4 to 2 by plain text replacement of the
        // JSON before the app starts.
        Files.writeString(page, Files.readString(page).replace("\"has_hero\": false", "\"has_hero\": true").replace("\"article_count\": 4", "\"article_count\": 2"))
        // Maps each card's hero title to the first story row that card must show; getValue below
        // fails for a hero not listed.
        val storyOfHero = mapOf(
            "School board names new elementary principal" to "Volunteers plant 200 trees at Riverside Park",
            "Council approves summer road budget" to "Main library reopens after renovation",
            "Valley High girls soccer wins district title" to "Hundreds run in the annual Valley 5K",
        )
        AppDriver(data).use { app ->
            val list = app.returningUser().launch().runUntil(HomeScreenActivity::class.java) { it.list().childCount > 2 }.list()
            // Checks only the rows on screen whose holder is a NewsListViewHolder; other card
            // types are skipped.
            fun check() = (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }.filterIsInstance<NewsListViewHolder>().forEach { card ->
                val hero = card.itemView.findViewById<TextView>(R.id.card_featured_list_image_title).text.toString()
                // The hero title is the message, so a failure names the card whose first story row
                // is wrong.
                assertEquals(hero, storyOfHero.getValue(hero), ScreenText.collect(card.itemView.findViewById(R.id.article_list)).first())
            }
            repeat(25) { app.step() }
            check()
            // Three swipes up and then three down, checking after each, so cards bound again at
            // new positions must show their own stories, not a previous card's.
            repeat(3) { app.swipe(list, up = true); check() }
            repeat(3) { app.swipe(list, up = false); check() }
        }
    }

    @Test
    fun highlighterSpansTheFirstCategoryOverTheWholeWidth() = home(HighlighterFragment::class.java, "FRONT_PAGE_STYLE" to "the_highlighter") { screen, text ->
        assertTrue(text.containsAll(categories))
        val list = screen.list()
        // The News item must be exactly as wide as the list, while the Weather item is narrower.
        assertEquals(list.width, list.findContainingItemView(list.findText("News"))!!.width)
        assertTrue(list.findContainingItemView(list.findText("Weather"))!!.width < list.width)
    }

    @Test
    fun powerStripShowsTheCategoriesAndHidesTheWeatherWhenTheSettingSaysSo() =
        home(PowerStripFragment::class.java, "FRONT_PAGE_STYLE" to "power_strip", "HIDE_WEATHER_WIDGET" to "true") { _, text ->
            assertTrue(text.containsAll(categories))
            // "Change location" is text of the weather widget, so its absence shows the widget is
            // hidden.
            assertFalse(text.contains("Change location"))
        }

    @Test
    fun weatherWidgetShowsTheServedConditionsAndForecastAndOpensTheForecast() = home(TilesFragment::class.java) { screen, text ->
        assertTrue(text.containsAll(listOf("Riverton", "64°", "Partly Cloudy", "SUN", "75°", "THU", "74°")))
        assertTrue(screen.findViewById<View>(R.id.weather_widget).performClick())
        // The widget's tap must start a screen for this nav URI; the next intent is then the
        // change-location one.
        assertEquals(MlnNavUri("200", "201").toString(), nextStarted().uri().toString())
        assertTrue(screen.findViewById<View>(R.id.widget_home_screen_weather_change_location).performClick())
        // The two taps are read in order because nextStarted removes each intent it returns.
        assertEquals(ChannelSelectionActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun servedAlertsShowAndTheLiveTileTakesItsSeverityColour() = home(TilesFragment::class.java) { screen, text ->
        assertTrue(text.contains("Alert: Oak Street water main work, expect delays"))
        // The live tile's text view; its parent carries the severity background.
        val liveTile = screen.list().findText("Sample alert: Oak Street lane closures this week")
        // The cast to ColorDrawable below fails if the background is any other kind of drawable.
        val container = liveTile.parent as View
        // the served live tile's severity is "low"
        assertEquals(screen.getColor(R.color.app_green), (container.background as ColorDrawable).color)
    }

    @Test
    fun tapOnATileOpensItsCategory() = home(TilesFragment::class.java) { screen, _ ->
        val list = screen.list()
        assertTrue(list.findContainingItemView(list.findText("Video"))!!.performClick())
        val intent = nextStarted()
        assertEquals(ViewCategoryActivity::class.java.name, intent.component!!.className)
        // A tile opens ViewCategoryActivity with the category's nav URI.
        assertEquals(MlnNavUri("300").toString(), intent.uri().toString())
    }

    /**
     * The ready condition waits until the toolbar's collected text includes "1", the unread count,
     * before the screen is checked.
     */
    @Test
    fun toolbarShowsTheUnreadCountAndOpensSettingsAndNotifications() = home(TilesFragment::class.java, ready = { "1" in ScreenText.collect(it.findViewById(R.id.home_screen_toolbar)) }) { screen, _ ->
        val root = screen.toolbar()
        // Destructuring takes the first two click actions in tree order, settings and then
        // notifications; any further clickables are ignored and fewer than two fail.
        val (settings, notifications) = root.clickables()
        settings()
        assertEquals(SettingsActivity::class.java.name, nextStarted().component!!.className)
        notifications()
        val intent = nextStarted()
        assertEquals(ViewCategoryActivity::class.java.name, intent.component!!.className)
        // The notifications button opens a category screen with a jump URI of type PUSH.
        assertEquals(MlnJumpUri(SubcategoryType.PUSH).toString(), intent.uri().toString())
    }

    /**
     * The fragment's root view is the list itself; the cast fails for any other view.
     */
    private fun HomeScreenActivity.list() = supportFragmentManager.findFragmentById(R.id.home_screen_fragment_container_view)!!.view as RecyclerView

    /**
     * Takes the unmerged root of the semantics tree, so the clickable nodes are not folded into
     * their parents.
     */
    private fun HomeScreenActivity.toolbar() = findViewById<View>(R.id.home_screen_toolbar).findRootForTest()!!.semanticsOwner.unmergedRootSemanticsNode

    /**
     * Depth first: the view itself if it is a ViewRootForTest, else the first one found among its
     * children in order; null when none exists.
     */
    private fun View.findRootForTest(): ViewRootForTest? =
        this as? ViewRootForTest ?: (this as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).findRootForTest() } }

    /**
     * Lists a node and all of its descendants, parents before their children.
     */
    private fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }
    /**
     * Nodes without an OnClick action are dropped; each action is wrapped so calling it runs the
     * click and returns Unit instead of the action's Boolean.
     */
    private fun SemanticsNode.clickables(): List<() -> Unit> = all().mapNotNull { n -> n.config.getOrNull(SemanticsActions.OnClick)?.action?.let { a -> { a() ; Unit } } }
}
