/*
 * Tests push from the start of the app: token and topic registration sent to the test push server,
 * pushes delivered as FCM data messages, their notifications and what a tap opens, the bell's
 * badge and feed, filtering by app, topic and version, and the alert settings screen.
 * Registrations are read back from the requests the server received, and each body is parsed as
 * JSON. The helpers at the bottom walk view trees and pull out screen text, the URI an intent
 * carries, and the pager's current page. Every check waits on a condition with `runUntil`, because
 * registrations and notifications happen in the background.
 */
package com.obdaro.android.mln

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.obdaro.android.mln.app.activity.PushCustomizationActivity
import com.obdaro.android.mln.app.activity.RouterActivity
import com.obdaro.android.mln.categoryviewer.SubcategoryViewPager
import com.obdaro.android.mln.categoryviewer.ViewCategoryActivity
import com.obdaro.android.mln.content.navigation.MlnUriIntents
import com.obdaro.android.mln.features.article.views.activities.ArticleStreamActivity
import com.obdaro.android.mln.features.homescreen.views.activities.HomeScreenActivity
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.uri.MlnJumpUri
import com.obdaro.mlndata.content.uri.MlnNavUri
import com.obdaro.mlndata.content.uri.MlnUri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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

/** Push from the program's start: registration with the stand-in push server, topics, pushes delivered as FCM delivers them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1800dp")
class PushTest {
    /**
     * Only the badge test writes served files, so it is the only test that uses this folder.
     */
    @get:Rule val tmp = TemporaryFolder()

    /**
     * A JSON fragment with no braces, spliced into the attrs of a push. Its jump URI leads to the
     * roadwork story's article.
     */
    private val roadwork = """"clickAction":{"screenType":"ARTICLE_VIEWER","contentUri":"#MLNJUMP/nav/100/103/v5-103-alert-roadwork"}"""

    /**
     * Waits for the topic row's "See all" and for home to be on top, so later taps find a fully
     * loaded home screen.
     */
    private fun home(app: AppDriver) =
        app.returningUser().launch().runUntil(HomeScreenActivity::class.java) { app.top === it && "See all" in ScreenText.collect(it.window.decorView) }

    /** The registrations the push server received, oldest first. */
    private fun registrations(app: AppDriver) =
        app.server.received().filter { it.path == "/push.valley5.example/v2/register" }.map { JsonParser.parseString(it.body).asJsonObject }

    /**
     * The `topics` array of a registration body as plain strings.
     */
    private fun JsonObject.topics() = getAsJsonArray("topics").map { it.asString }

    /**
     * Delivers the two data keys the app reads, `message` and `attrs`. The message's imageUrl is
     * what becomes the notification's large icon.
     */
    private fun AppDriver.push(uuid: String, title: String, attrs: String) =
        deliverPush("message" to """{"uuid":"$uuid","content":{"title":"$title","imageUrl":"https://media.valley5.example/images/story-roadwork.png"}}""", "attrs" to attrs)

    /**
     * Read on each use, because the application changes between tests.
     */
    private val notificationManager get() = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)

    /** The posted notifications: the pushes' own, then the group summaries. */
    private fun notifications() = shadowOf(notificationManager).allNotifications.partition { it.flags and Notification.FLAG_GROUP_SUMMARY == 0 }

    /** Follows a topic from the home screen's topic row and runs until the push server has the followed topics. */
    private fun follow(app: AppDriver, home: HomeScreenActivity, topic: String, registered: List<String>) {
        // The "Follow" control is a sibling of the topic's label under the same parent.
        // `performClick` returns true only when a listener ran.
        assertTrue((home.window.decorView.text(topic).parent as View).text("Follow").performClick())
        // Waits until the newest registration lists exactly the expected topics; a wait on the
        // list alone would pass too early.
        app.runUntil(HomeScreenActivity::class.java) { registrations(app).last().topics() == registered }
    }

    @Test
    fun startUpRegistersTheDevicesTokenAndAFollowedTopic() = AppDriver().use { app ->
        val home = home(app)
        // the device's token, with push on and no topic followed yet
        app.runUntil(HomeScreenActivity::class.java) { registrations(app).lastOrNull()?.get("enabled")?.asBoolean == true }
        // A set comparison, so repeated registrations are fine as long as all of them carry the
        // one token that was issued.
        assertEquals(setOf(app.playServices.issuedTokens().single()), registrations(app).map { it["token"].asString }.toSet())
        assertEquals(emptyList<String>(), registrations(app).last().topics())
        // Following "Local" registers its id, topic-102, and nothing else.
        follow(app, home, "Local", listOf("topic-102"))
    }

    @Test
    fun aDeliveredPushShowsItsNotificationAndItsTapOpensTheStory() = AppDriver().use { app ->
        home(app)
        // Addressed to main-topic, which is registered without being followed, so it shows with no
        // follow step.
        app.push("p-1", "Oak Street lanes reopen", """{"appId":"1350","type":"news","sound":"default","audienceInfo":{"audienceId":"main-topic","audienceName":"Breaking News"},$roadwork}""")
        // Partitioned on FLAG_GROUP_SUMMARY: the first list holds the notifications for pushes,
        // the second holds the group summaries.
        val (pushes, summaries) = notifications()
        val notification = pushes.single()
        // The notification title is the audience name, and the text is the push's own title.
        assertEquals("Breaking News", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Oak Street lanes reopen", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertNotNull(notification.getLargeIcon())
        // Exactly one summary, in the same group as the push's notification.
        assertEquals(listOf(notification.group), summaries.map { it.group })
        // the settings (sound and vibration on unless turned off) made the channel
        val channel = notificationManager.getNotificationChannel(notification.channelId)
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channel.importance)
        // The channel's vibration pattern: wait 0 ms, vibrate 500, pause 200, vibrate 500.
        assertEquals(listOf(0L, 500L, 200L, 500L), channel.vibrationPattern.toList())

        // Fires the notification's PendingIntent as a tap does.
        notification.contentIntent.send()
        val story = app.runUntil(ArticleStreamActivity::class.java)
        // The story screen receives the jump URI from the push as a nav URI with section 100,
        // subsection 103 and the story's guid.
        assertEquals(MlnNavUri("100", "103", "v5-103-alert-roadwork").toString(), story.intent.uri().toString())
        // the session records the push as the reason the app opened
        assertNotNull(RouterActivity.getLaunchReason(story.intent))
    }

    @Test
    fun theBellListsAReceivedPushFirstAndTheBadgeCountsIt() {
        // A writable copy of the served data, because this test adds a story to the push feed.
        val data = AppDriver.servedWith(tmp.newFolder().toPath())
        AppDriver(data).use { app ->
            val home = home(app)
            // The badge starts at 1: the served push feed already holds one story that has not
            // been seen, the water-main alert below.
            app.runUntil(HomeScreenActivity::class.java) { "1" in it.badge() }
            // the push server sends a push and lists it in the push subcategory's feed
            val feed = data.resolve("api.feeds.example/1350/5000/feeds/alerts.json")
            val json = JsonParser.parseString(Files.readString(feed)).asJsonObject
            // A deep copy, so editing the new entry leaves the first article in the feed
            // unchanged.
            val pushed = json.getAsJsonArray("articles")[0].deepCopy().asJsonObject
            pushed.addProperty("guid", "v5-103-alert-bridge")
            pushed.addProperty("title", "Mill Road bridge reopens")
            // The current time makes the new entry the newest, which is why it comes first in the
            // list checked below.
            pushed.addProperty("pubEpoch", System.currentTimeMillis())
            pushed.getAsJsonObject("clickAction").addProperty("contentUri", "#MLNJUMP/nav/100/103/v5-103-alert-bridge")
            json.getAsJsonArray("articles").add(pushed)
            // The file is written before the push arrives, so the reload that the push triggers
            // already finds the story.
            Files.writeString(feed, json.toString())
            app.push("p-5", "Mill Road bridge reopens", """{"appId":"1350","type":"news","clickAction":${pushed["clickAction"]}}""")
            // The one unseen story plus the new one make a badge of 2.
            app.runUntil(HomeScreenActivity::class.java) { "2" in it.badge() }

            // Opens the push subcategory with the same jump URI the bell uses.
            home.startActivity(MlnUriIntents.forSubcategory(home, MlnJumpUri(SubcategoryType.PUSH)))
            val stream = app.runUntil(ViewCategoryActivity::class.java) { "Mill Road bridge reopens" in it.page()?.let(ScreenText::collect).orEmpty() }
            // Reads the title views in tree order, which matches the order of the list.
            val titles = stream.page()!!.views().filterIsInstance<TextView>().filter { it.id == R.id.title }.map { it.text.toString() }.toList()
            assertEquals(listOf("Mill Road bridge reopens", "Alert: Oak Street water main work, expect delays"), titles)
            // The title itself takes no click, so the climb goes up to the first ancestor that has
            // a click listener.
            assertTrue(generateSequence(stream.page()!!.text("Mill Road bridge reopens") as View) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick())
            val story = app.runUntil(ArticleStreamActivity::class.java)
            assertEquals(MlnNavUri("100", "103", "v5-103-alert-bridge").toString(), story.intent.uri().toString())
            // back home, the pushes seen are no longer counted
            story.finish()
            stream.finish()
            // After the stream is seen and home is back on top, the toolbar shows no number at
            // all.
            app.runUntil(HomeScreenActivity::class.java) { app.top === it && it.badge().isEmpty() }
        }
    }

    @Test
    fun aPushForAnotherAppOrATopicNotFollowedShowsNothing() = AppDriver().use { app ->
        val home = home(app)
        // topic-601 is not followed yet, so this push must be dropped until it is.
        val sports = """{"appId":"1350","type":"news","audienceInfo":{"audienceId":"topic-601","audienceName":"High School Sports"},$roadwork}"""
        // appId 4242 is not this app, so this push is dropped whatever its audience.
        app.push("p-2", "Another station's story", """{"appId":"4242","type":"news",$roadwork}""")
        app.push("p-3", "Friday night scores", sports)
        // Checked right after the pushes, because a dropped push posts nothing, not even a group
        // summary.
        assertEquals(0, shadowOf(notificationManager).allNotifications.size)
        follow(app, home, "High School Sports", listOf("topic-601"))
        // A new uuid, so the push is not mistaken for p-3, which was already dropped.
        app.push("p-4", "Friday night scores", sports)
        assertEquals(listOf("Friday night scores"), notifications().first.map { it.extras.getCharSequence(Notification.EXTRA_TEXT).toString() })
    }

    @Test
    fun aPushShowsOnlyWhenTheAppsVersionIsInItsVersionRange() = AppDriver().use { app ->
        home(app)
        // Main-topic pushes always pass the topic filter, so here only the version range decides.
        val breaking = """"appId":"1350","type":"news","audienceInfo":{"audienceId":"main-topic","audienceName":"Breaking News"},$roadwork"""
        // The test expects the app's version to be outside the v6–v7 range and inside the v5–v6
        // range.
        app.push("p-5", "For newer apps", """{$breaking,"minVersion":"v6.00.00","maxVersion":"v7.00.00"}""")
        app.push("p-6", "For this app", """{$breaking,"minVersion":"v5.00.00","maxVersion":"v6.00.00"}""")
        assertEquals(listOf("For this app"), notifications().first.map { it.extras.getCharSequence(Notification.EXTRA_TEXT).toString() })
    }

    @Test
    fun turningATopicOffInTheAlertSettingsPersistsAndIsRegistered() = AppDriver().use { app ->
        val home = home(app)
        // Following first makes the Local switch start out on.
        follow(app, home, "Local", listOf("topic-102"))
        assertTrue(home.window.decorView.text("See all").performClick())
        // "Latest Video" is the last topic in the list, so once it shows, the whole list has been
        // built.
        val screen = app.runUntil(PushCustomizationActivity::class.java) { "Latest Video" in ScreenText.collect(it.window.decorView) }
        // in the station's order (PUSH_AUDIENCE_CONFIG_OBJECT)
        val topics = screen.window.decorView.views().filterIsInstance<TextView>().filter { it.id == R.id.channel_name }.map { it.text.toString() }.toList()
        assertEquals(listOf("Top Stories", "Local", "High School Sports", "Latest Video"), topics)
        // Finds the switch in the same row as the "Local" label.
        val switch = (screen.window.decorView.text("Local").parent as View).views().filterIsInstance<SwitchCompat>().single()
        // The switch is set after the screen loads, so the test waits for it to show the follow
        // before clicking.
        app.runUntil(PushCustomizationActivity::class.java) { switch.isChecked }
        switch.performClick()
        // Turning Local off leaves no topics at all in the newest registration.
        app.runUntil(PushCustomizationActivity::class.java) { registrations(app).last().topics().isEmpty() }
        // Reads the store the topic screen writes to; its key ends with the app id, 1350.
        val stored = screen.getSharedPreferences("com.obdaro.android.mln.ChannelRepos.DEFAULT_REPOS", Context.MODE_PRIVATE).getString("USER_TOPIC_STORE1350", null)
        val local = JsonParser.parseString(stored).asJsonArray.map { it.asJsonObject }.single { it["channelId"].asString == "topic-102" }
        assertFalse(local["isUserSubscribed"].asBoolean)
    }

    /** The view of the page the category screen shows. */
    private fun ViewCategoryActivity.page(): View? =
        findViewById<SubcategoryViewPager>(R.id.pager).let { (it.adapter as FragmentStatePagerAdapter).instantiateItem(it, it.currentItem) as Fragment }.view

    /**
     * The badge is whatever text the home toolbar shows, so an empty list means there is no count.
     */
    private fun HomeScreenActivity.badge() = ScreenText.collect(findViewById(R.id.home_screen_toolbar))

    /**
     * Looks for the intent's MlnUri under any extra key, and fails unless there is exactly one.
     */
    private fun android.content.Intent.uri() = extras!!.keySet().map { extras!!.get(it) }.filterIsInstance<MlnUri>().single()

    /**
     * Depth-first, each parent before its children, including views that are not shown.
     */
    private fun View.views(): Sequence<View> =
        sequenceOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { g.getChildAt(it).views() } } ?: emptySequence())

    /**
     * Exact text match, and it throws when no TextView has that text.
     */
    private fun View.text(text: String): TextView = views().filterIsInstance<TextView>().first { it.text.toString() == text }
}
