/*
 * Starts the app, reaches home and opens a category screen, either by a home tile or by a category
 * or subcategory intent started from home. It then checks tabs, pages, teases and what they
 * launch. category() owns the run: it picks the default or the modified data, runs to home, calls
 * open, and waits for the category screen before calling check. Launched screens are never run.
 * nextStarted reads the intent the shadow application recorded, so assertions inspect its
 * component and its MlnUri extra.
 */
package com.obdaro.android.mln

import android.content.Intent
import android.view.View
import android.view.Window
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.MapView
import com.google.android.material.tabs.TabLayout
import com.obdaro.android.mln.app.activity.PushCustomizationActivity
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
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow

/** A category and its subcategory pages, opened from the home screen against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1800dp")
class CategoryTest {
    /**
     * Gives each settings-changing run its own new folder for AppDriver.servedWith. JUnit removes
     * it after the test.
     */
    @get:Rule val tmp = TemporaryFolder()

    /** From the launcher to home, then [open] from home; runs until the category screen shows [text]. */
    private fun category(
        vararg settings: Pair<String, String>, text: String? = null, open: (AppDriver, HomeScreenActivity) -> Unit,
        check: (AppDriver, ViewCategoryActivity) -> Unit,
    ) {
        // No settings means the default data. Otherwise the data comes from servedWith, given a
        // new folder and the settings pairs.
        val data = if (settings.isEmpty()) AppDriver.SERVED else AppDriver.servedWith(tmp.newFolder().toPath(), *settings)
        AppDriver(data).use { app ->
            val home = app.returningUser().launch().runUntil(HomeScreenActivity::class.java) { (it.list()?.childCount ?: 0) > 2 }
            open(app, home)
            // With text null any category screen will do. Otherwise the current page's collected
            // texts must contain it.
            val screen = app.runUntil(ViewCategoryActivity::class.java) { text == null || text in it.page().texts() }
            try {
                check(app, screen)
            } catch (e: AssertionError) {
                // Dumps the category screen, not whichever screen is on top.
                throw AssertionError(e.message + "\n" + ScreenText.dump(screen.window.decorView), e)
            }
        }
    }

    /**
     * Finds the one MlnUri among the extras, whatever its key. single() fails on none or on
     * several.
     */
    private fun uri(intent: Intent) = intent.extras!!.keySet().map { intent.extras!!.get(it) }.filterIsInstance<MlnUri>().single()

    /**
     * Takes the next recorded start, so successive calls move through the intents in order, or
     * give null once none are left.
     */
    private fun nextStarted() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun tileTapShowsTheTabsAndTheFirstSubcategoryAndATabSwitchShowsTheNext() = category(text = "Council approves summer road budget",
        open = { _, home -> home.list()!!.let { it.findContainingItemView(it.findText("News"))!!.performClick() } }) { app, screen ->
        val tabs = screen.findViewById<TabLayout>(R.id.navigation_tabs)
        // Tab labels in order, with the first tab selected.
        assertEquals(listOf("Top Stories", "Local", "Alerts"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(0, tabs.selectedTabPosition)
        tabs.getTabAt(1)!!.select()
        repeat(10) { app.step() }
        // Selecting tab 1 must move the pager to page 1 once the steps have run.
        assertEquals(1, screen.pager().currentItem)
        assertTrue("School board names new elementary principal" in screen.page().texts())
        // a tease opens its story
        val tease = screen.page().findText("School board names new elementary principal")
        // Walks up to the first ancestor with a click listener.
        assertTrue(generateSequence(tease as View) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick())
        val article = nextStarted()
        assertEquals(ArticleStreamActivity::class.java.name, article.component!!.className)
        // The tap only records the start: ArticleStreamActivity for story v5-102-school under
        // 100/102. The URIs are compared as strings.
        assertEquals(MlnNavUri("100", "102", "v5-102-school").toString(), uri(article).toString())
        // back returns home
        screen.onBackPressedDispatcher.onBackPressed()
        // Back from the category must leave home as the top activity again.
        app.runUntil(HomeScreenActivity::class.java) { app.top === it }
    }

    /**
     * The PUSH jump link opens the category with its third tab, index 2, selected.
     */
    @Test
    fun theBellOpensTheNotificationStreamOnItsTab() = category(text = "Alert: Oak Street water main work, expect delays",
        open = { _, home -> home.startActivity(MlnUriIntents.forSubcategory(home, MlnJumpUri(SubcategoryType.PUSH))) }) { _, screen ->
        assertEquals(2, screen.findViewById<TabLayout>(R.id.navigation_tabs).selectedTabPosition)
    }

    @Test
    fun anAlertCategorysMenuOpensTheAlertSettings() = category(text = "Alert: Oak Street water main work, expect delays",
        open = { _, home -> home.startActivity(MlnUriIntents.forCategory(home, MlnNavUri("700"))) }) { _, screen ->
        val menu = shadowOf(screen).optionsMenu
        // Category 700's menu item is found by its notification_settings_menu title, and selecting
        // it must launch PushCustomizationActivity.
        assertTrue(screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, (0 until menu.size()).map { menu.getItem(it) }.single { it.title == screen.getString(R.string.notification_settings_menu) }))
        assertEquals(PushCustomizationActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun theStoryFormWritesToTheStationsAddresses() = category(text = "Send a story",
        open = { _, home -> home.startActivity(MlnUriIntents.forSubcategory(home, MlnNavUri("500", "501"))) }) { _, screen ->
        assertTrue(screen.page().findText("Send a story").performClick())
        val chooser = nextStarted()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION") val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The form sends a chooser wrapping an email intent whose only recipient is the served
        // address.
        assertEquals(listOf("newsdesk@valley5.example"), email.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
    }

    /**
     * With UGC_EMAILS set empty, the run waits for "Send story" and the page must lack "Send a
     * story".
     */
    @Test
    fun withoutAddressesTheStoryFormHasNoSendButton() = category("UGC_EMAILS" to "", text = "Send story",
        open = { _, home -> home.startActivity(MlnUriIntents.forSubcategory(home, MlnNavUri("500", "501"))) }) { _, screen ->
        assertFalse("Send a story" in screen.page().texts())
    }

    @Test
    fun aWebPageSubcategoryLoadsItsPage() = category(
        open = { _, home -> home.startActivity(MlnUriIntents.forSubcategory(home, MlnNavUri("500", "502"))) }) { app, screen ->
        app.runUntil(ViewCategoryActivity::class.java) { screen.pager().currentItem == 1 && screen.page().view?.findViewById<WebView>(R.id.webView) != null }
        val web = screen.page().view!!.findViewById<WebView>(R.id.webView)
        // lastLoadedUrl is the URL given to loadUrl.
        assertEquals("https://www.valley5.example/calendar.html", shadowOf(web).lastLoadedUrl)
    }

    /**
     * ShadowMapView is added only for this test, so the map view can be inspected.
     */
    @Test
    @Config(shadows = [ShadowMapView::class])
    fun theTrafficTabShowsAMapWithItsTrafficLayerOn() = category(text = "Send a story",
        open = { _, home -> home.list()!!.let { it.findContainingItemView(it.findText("Community"))!!.performClick() } }) { app, screen ->
        screen.findViewById<TabLayout>(R.id.navigation_tabs).let { tabs -> (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.single { it.text == "Traffic" }.select() }
        app.runUntil(ViewCategoryActivity::class.java) { screen.page().view?.findViewById<MapView>(R.id.mapview) != null }
        // Shadow.extract gives the ShadowMapView attached to this MapView, whose traffic must be
        // true.
        assertTrue(Shadow.extract<ShadowMapView>(screen.page().view!!.findViewById<MapView>(R.id.mapview)).traffic)
    }

    /**
     * Null when the fragment or its view is missing, or when the view is not a RecyclerView.
     */
    private fun HomeScreenActivity.list() = supportFragmentManager.findFragmentById(R.id.home_screen_fragment_container_view)?.view as? RecyclerView

    private fun ViewCategoryActivity.pager() = findViewById<SubcategoryViewPager>(R.id.pager)

    /** The fragment of the page the pager shows. */
    private fun ViewCategoryActivity.page(): Fragment = pager().let { (it.adapter as FragmentStatePagerAdapter).instantiateItem(it, it.currentItem) as Fragment }

    /**
     * An empty list while the page fragment has no view yet.
     */
    private fun Fragment.texts() = view?.let { ScreenText.collect(it) }.orEmpty()

    /**
     * Throws if the fragment has no view.
     */
    private fun Fragment.findText(text: String) = view!!.findText(text)
}
