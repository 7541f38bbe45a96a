package com.obdaro.android.mln

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.RecyclerView
import com.ixrotor.android.mln.views.BannerAdView
import com.obdaro.android.mln.ads.networks.mln.MlnBannerView
import com.obdaro.android.mln.ads.networks.mln.stream.MlnFeedAdViewHolder
import com.obdaro.android.mln.ads.views.appopen.AppOpenAdFragment
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.categoryviewer.SubcategoryViewPager
import com.obdaro.android.mln.categoryviewer.ViewCategoryActivity
import com.obdaro.android.mln.content.navigation.MlnUriIntents
import com.obdaro.android.mln.features.article.views.activities.ArticleStreamActivity
import com.obdaro.android.mln.features.homescreen.views.activities.HomeScreenActivity
import com.obdaro.android.mln.tester.AdvancedSettingsFragment
import com.obdaro.mlndata.content.uri.MlnNavUri
import com.taboola.android.TaboolaWidget
import org.junit.Assert.assertEquals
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

/**
 * Ads from the program's start against the stand-in server: the served ad configuration puts Ad Manager
 * (whose stand-in never fills) first and the station's house ads (MLN, served from files) after it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowLoadingWebView::class])
class AdsTest {
    @get:Rule val tmp = TemporaryFolder()

    private val houseAds = "ads.valley5.example/mln/v4"
    private val noInventory = """{"rc": "no_inventory"}"""
    private val config = "ads.valley5.example/ad_config/v4/prod/1350.json"

    /** A copy of the served data whose files at the given paths are changed by their functions. */
    private fun served(vararg files: Pair<String, (String) -> String>): Path = AppDriver.servedWith(tmp.newFolder().toPath()).also { dir ->
        for ((path, change) in files) dir.resolve(path).let { Files.writeString(it, change(Files.readString(it))) }
    }

    /** The served data with the house ads' banners rotating every second. */
    private fun bannersEverySecond() = served(config to { it.replace("\"bannerRotationDelay\": 30", "\"bannerRotationDelay\": 1") })

    /** From the launcher to the home screen, as a returning user, until [ready] holds for it. */
    private fun home(app: AppDriver, ready: (HomeScreenActivity) -> Boolean = { true }): HomeScreenActivity {
        return app.returningUser().launch().runUntil(HomeScreenActivity::class.java) { "News" in ScreenText.collect(it.window.decorView) && ready(it) }
    }

    private fun AppDriver.requests(path: String) = server.received().filter { it.path() == "/$path" }

    /** Runs the app for [ms] of real time (the ads' timers run on it). */
    private fun AppDriver.runFor(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) { step(); Thread.sleep(20) }
    }

    private fun category(app: AppDriver, home: HomeScreenActivity, done: (ViewCategoryActivity) -> Boolean): ViewCategoryActivity {
        home.startActivity(MlnUriIntents.forCategory(home, MlnNavUri("100")))
        return app.runUntil(ViewCategoryActivity::class.java, done = done)
    }

    private fun ViewCategoryActivity.bannerShown() = findViewById<View>(R.id.ad_view_container)?.isShown == true

    /** The list of the page the category screen shows. */
    private fun ViewCategoryActivity.stream(): RecyclerView? =
        findViewById<SubcategoryViewPager>(R.id.pager)?.let { (it.adapter as FragmentStatePagerAdapter).instantiateItem(it, it.currentItem) as Fragment }?.view?.findRecycler()

    private fun View.findRecycler(): RecyclerView? =
        this as? RecyclerView ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).findRecycler() } }

    @Test
    fun aCategoryRequestsItsBannerWithItsTargetingShowsTheHouseAdAndRotatesItOnTheConfiguredInterval(): Unit =
        AppDriver(bannersEverySecond()).use { app ->
            val home = home(app)
            // the home screen's banner is Ad Manager's alone: no fill, and its slot stays collapsed
            assertEquals(View.GONE, home.findViewById<View>(R.id.ad_view_container).visibility)
            val screen = category(app, home) { it.bannerShown() }
            val banner = screen.findViewById<BannerAdView>(R.id.adView).getChildAt(0) as MlnBannerView
            assertTrue(shadowOf(banner).lastLoadDataWithBaseURL.data.contains("Valley 5 News at 6: watch live"))
            val request = app.requests("$houseAds/retina_banner.json").single()
            assertTrue(request.query(), request.query().contains("category_id=100&subcategory_id=101"))
            // the next banner comes after the configured second
            app.runUntil(ViewCategoryActivity::class.java) { app.requests("$houseAds/retina_banner.json").size > 1 }
        }

    @Test
    fun theTesterSettingStopsBannerRotation(): Unit =
        AppDriver(bannersEverySecond()).use { app ->
            MobileLocalNews.getSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(AdvancedSettingsFragment.PREFS_TESTER_DISABLE_AD_ROTATION, true).commit()
            category(app, home(app)) { it.bannerShown() }
            app.runFor(3000)
            assertEquals(1, app.requests("$houseAds/retina_banner.json").size)
        }

    @Test
    fun theAppOpenHouseAdShowsOverTheFirstScreenAndSkipGoesOn(): Unit = AppDriver().use { app ->
        val home = home(app) { it.supportFragmentManager.fragments.any { f -> f is AppOpenAdFragment } }
        val ad = home.supportFragmentManager.fragments.filterIsInstance<AppOpenAdFragment>().single().requireView()
        assertEquals("Watch Valley 5 News at 6", ad.findViewById<TextView>(R.id.ctaButton).text.toString())
        app.runUntil(HomeScreenActivity::class.java) { ad.findViewById<ImageView>(R.id.adImage).drawable is BitmapDrawable }
        assertTrue(app.requests("$houseAds/impression").single().query().startsWith("ad_id=v5-house-open&"))
        assertTrue(ad.findViewById<View>(R.id.skipButton).performClick())
        app.runUntil(HomeScreenActivity::class.java) { it.supportFragmentManager.fragments.none { f -> f is AppOpenAdFragment } }
    }

    @Test
    fun withNoAppOpenAdTheHomeScreenShowsAlone(): Unit = AppDriver(served("$houseAds/mobile_open.json" to { noInventory })).use { app ->
        val home = home(app)
        assertEquals(1, app.requests("$houseAds/mobile_open.json").size)
        assertTrue(home.supportFragmentManager.fragments.none { it is AppOpenAdFragment })
    }

    @Test
    fun theCategoryStreamShowsTheHouseAdInItsSlotAndItsTapOpensItsTarget(): Unit = AppDriver().use { app ->
        // a device with a web browser
        val target = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.valley5.example/index.html"))
        shadowOf(RuntimeEnvironment.getApplication().packageManager).addResolveInfoForIntent(target, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.example.browser"; name = "com.example.browser.Browser" }
        })
        // the four stories of Top Stories and an ad in the configured first slot, below the screen's end
        val list = category(app, home(app)) { it.stream()?.adapter?.itemCount == 5 }.stream()!!
        list.scrollToPosition(2)
        app.runUntil(ViewCategoryActivity::class.java) { list.findViewHolderForAdapterPosition(2) is MlnFeedAdViewHolder }
        val ad = list.findViewHolderForAdapterPosition(2)!!.itemView
        assertEquals("Ad Valley 5 News at 6", ad.findViewById<TextView>(R.id.title).text.toString())
        assertTrue(ad.findViewById<View>(R.id.call_to_action).performClick())
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(target.data, opened.data)
        assertEquals("com.example.browser.Browser", opened.component!!.className)
        app.runUntil(ViewCategoryActivity::class.java) { app.requests("$houseAds/click").isNotEmpty() }
    }

    @Test
    fun anUnfilledStreamSlotLeavesNoGap(): Unit = AppDriver(served("$houseAds/feed.json" to { noInventory })).use { app ->
        val screen = category(app, home(app)) { app.requests("$houseAds/feed.json").isNotEmpty() }
        app.runFor(1000)
        // the four stories of Top Stories alone
        assertEquals(4, screen.stream()!!.adapter!!.itemCount)
    }

    @Test
    fun anArticleAsksTaboolaForItsRelatedContentAndWithoutItShowsItsRelatedStories(): Unit = AppDriver().use { app ->
        TaboolaWidget.lastFetch = emptyMap()
        val home = home(app)
        home.startActivity(MlnUriIntents.forArticle(home, MlnNavUri("100", "101", "v5-101-library")))
        app.runUntil(ArticleStreamActivity::class.java) { "Related articles" in ScreenText.collect(it.window.decorView) }
        val fetch = TaboolaWidget.lastFetch
        assertEquals("valley5-sample", fetch["publisher"])
        assertEquals("https://www.valley5.example/stories/v5-101-library.html", fetch["pageUrl"])
        assertEquals("v5-101-library", fetch["pageId"])
    }
}
