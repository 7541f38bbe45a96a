/*
 * Drives the tester build end to end under Robolectric through AppDriver. Its runUntil returns an
 * activity of the given class once an optional predicate holds, and its step is repeated between
 * actions. Each test opens its own driver with use, so the driver is closed when the test ends.
 * signIn fills in and submits the tester login, appList waits for the served list, and home chains
 * both and picks the first entry. debugMenu and click reach Compose buttons by their text, while
 * windows, views and all flatten window roots, view trees and semantics trees into the preorder
 * lists that every search walks.
 */
package com.obdaro.android.mln.testerbuild

import android.app.Activity
import android.content.ContextWrapper
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.obdaro.android.mln.AppDriver
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ScreenText
import com.obdaro.android.mln.app.activity.SettingsActivity
import com.obdaro.android.mln.app.activity.TesterLoginActivity
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.debug.DebugActivity
import com.obdaro.android.mln.features.homescreen.views.activities.HomeScreenActivity
import com.obdaro.android.mln.features.homescreen.views.fragments.PowerStripFragment
import com.obdaro.android.mln.features.splash.views.AppLoadingErrorActivity
import com.obdaro.android.mln.tester.AdvancedSettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The tester build (BuildConfig.TEST_MODE true, `mvn test -Ptester`) from the program's start against
 * the stand-in server: the tester login and app selection, the home screen's debug menu, the developer
 * settings and the debug info.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1800dp")
class TesterBuildTest {

    @Test
    fun testerSignsInPicksTheServedAppAndItsHomeOpens(): Unit = AppDriver().use { app ->
        app.signIn("tester@valley5.example", "secret")
        val list = app.appList()
        // The first row's label must be the served app's name; getChildAt(0) needs the list
        // already laid out, which appList waits for.
        assertEquals("Valley 5 News", list.getChildAt(0).findViewById<TextView>(R.id.text).text.toString())
        // performItemClick returns true only when the list has an item click listener, so this
        // also checks that picking an entry is wired.
        assertTrue(list.performItemClick(list.getChildAt(0), 0, 0))
        val home = app.runUntil(HomeScreenActivity::class.java) { ScreenText.collect(it.window.decorView).containsAll(listOf("News", "Weather")) }
        // The picked app's id is saved; the debug info test later expects the same 1350 in its App
        // Id line.
        assertEquals("1350", MobileLocalNews.getInstance(home).savedAppId.orNull())
    }

    @Test
    fun anEmptyEmailIsRefusedWithoutAList(): Unit = AppDriver().use { app ->
        val login = app.signIn("", "secret")
        app.runUntil(TesterLoginActivity::class.java) { ShadowToast.getTextOfLatestToast() == "Failed to get app list" }
        // No ListView in any window, by the same search appList uses, so no list was shown.
        assertTrue(windows().flatMap { it.views() }.none { it is ListView })
        assertEquals(View.GONE, login.findViewById<View>(R.id.enter_app_name).visibility)
    }

    @Test
    fun loadingErrorOffersTheTesterLogin(): Unit = AppDriver().use { app ->
        app.server.setBroken(true)
        val select = app.launch().runUntil(AppLoadingErrorActivity::class.java).findViewById<View>(R.id.select_app_button)
        assertEquals(View.VISIBLE, select.visibility)
        assertTrue(select.performClick())
        app.runUntil(TesterLoginActivity::class.java)
    }

    @Test
    fun styleSwitcherChangesTheHomeStyle(): Unit = AppDriver().use { app ->
        val home = app.home()
        app.debugMenu(home, "Change layout style")
        app.click("Power Strip")
        // Waits until the home container holds a PowerStripFragment, which proves the style
        // switch.
        app.runUntil(HomeScreenActivity::class.java) { it.supportFragmentManager.findFragmentById(R.id.home_screen_fragment_container_view) is PowerStripFragment }
    }

    @Test
    fun weatherItemHidesTheWeatherWidget(): Unit = AppDriver().use { app ->
        val home = app.home()
        // Checked first, so that its absence below proves the menu item removed the widget.
        assertTrue(ScreenText.collect(home.window.decorView).contains("Change location"))
        app.debugMenu(home, "Show Weather")
        app.runUntil(HomeScreenActivity::class.java) { ScreenText.collect(it.window.decorView).let { t -> "News" in t && "Change location" !in t } }
    }

    @Test
    fun pickedTintColoursTheHomeAndInvertingItColoursTheStatusBar(): Unit = AppDriver().use { app ->
        var home = app.home()
        app.debugMenu(home, "Set tint color")
        val picker = ShadowDialog.getLatestDialog()
        // The hex is given without a hash; the check below expects Color.parseColor("#AA3300"),
        // which is the opaque 0xFFAA3300.
        picker.findViewById<EditText>(R.id.picker_hex_edit).setText("AA3300")
        assertTrue(picker.findViewById<View>(R.id.picker_set_color).performClick())
        // A fixed reference to the old instance, so only a recreated home activity satisfies the
        // predicate.
        val before = home
        home = app.runUntil(HomeScreenActivity::class.java) { it !== before && "News" in ScreenText.collect(it.window.decorView) }
        val title = home.window.decorView.views().filterIsInstance<TextView>().first { it.text.toString() == "News" }
        assertEquals(Color.parseColor("#AA3300"), title.currentTextColor)
        assertFalse(home.window.statusBarColor == Color.parseColor("#AA3300"))

        app.debugMenu(home, "Invert Tint Color")
        val tinted = home
        home = app.runUntil(HomeScreenActivity::class.java) { it !== tinted }
        assertEquals(Color.parseColor("#AA3300"), home.window.statusBarColor)
    }

    @Test
    fun developerSettingForcesPushSupportAsTheDebugInfoShows(): Unit = AppDriver().use { app ->
        var home = app.home()
        app.debugMenu(home, "Developer settings")
        val settings = app.runUntil(SettingsActivity::class.java) { it.supportFragmentManager.findFragmentById(R.id.fragment_container) is AdvancedSettingsFragment }
        // clickRow throws if the row is not yet shown, so the settings list gets ten steps first.
        repeat(10) { app.step() }
        settings.window.decorView.clickRow("Push support")
        // One step lets the choice dialog show before getLatestDialog reads it.
        app.step()
        val choices = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Finds the Enabled option by its adapter item; first throws if no option reads Enabled.
        val enabled = (0 until choices.count).first { choices.adapter.getItem(it).toString() == "Enabled" }
        // Uses the adapter index as the child index, which holds while the list starts at its
        // first row.
        assertTrue(choices.performItemClick(choices.getChildAt(enabled), enabled, enabled.toLong()))
        settings.onBackPressedDispatcher.onBackPressed()
        app.runUntil(HomeScreenActivity::class.java) { app.top === it }

        app.debugMenu(home, "Reload app content")
        val old = home
        home = app.runUntil(HomeScreenActivity::class.java) { it !== old && "News" in ScreenText.collect(it.window.decorView) }
        home.toolbarClicks().first()() // settings
        app.runUntil(SettingsActivity::class.java)
        repeat(10) { app.step() }
        app.click("Debug mode")
        val debug = app.runUntil(DebugActivity::class.java)
        val info = debug.findViewById<TextView>(R.id.debug_information).text.toString()
        // info is the failure message, so a failed check prints the whole debug text.
        assertTrue(info, info.contains("App Id: 1350 (TEST APP)") && info.contains("Device Supports Push: true"))
    }

    /** Starts the app, a returning user, and signs in at the tester login with [email] and [password]. */
    private fun AppDriver.signIn(email: String, password: String): TesterLoginActivity {
        returningUser()
        val login = launch().runUntil(TesterLoginActivity::class.java)
        login.findViewById<EditText>(R.id.login_username).setText(email)
        login.findViewById<EditText>(R.id.login_password).setText(password)
        // performClick returns true only when a click listener ran.
        assertTrue(login.findViewById<View>(R.id.login_submit).performClick())
        return login
    }

    /** The served app list, once it shows under the app name field. */
    private fun AppDriver.appList(): ListView {
        // Waits for a ListView with at least one child in any window, so the list has laid out a
        // row.
        runUntil(TesterLoginActivity::class.java) { windows().flatMap { w -> w.views() }.any { it is ListView && it.childCount > 0 } }
        return windows().flatMap { it.views() }.filterIsInstance<ListView>().first()
    }

    /** Signs in, picks the served app and runs until its home screen shows the categories. */
    private fun AppDriver.home(): HomeScreenActivity {
        signIn("tester@valley5.example", "secret")
        val list = appList()
        list.performItemClick(list.getChildAt(0), 0, 0)
        val home = runUntil(HomeScreenActivity::class.java) { "News" in ScreenText.collect(it.window.decorView) }
        repeat(10) { step() }
        return home
    }

    /** Opens the home toolbar's debug menu (its last icon) and taps [item]. */
    private fun AppDriver.debugMenu(home: HomeScreenActivity, item: String) {
        // The last click action in the toolbar's semantics preorder is taken as the debug menu.
        home.toolbarClicks().last()()
        click(item)
        repeat(3) { step() }
    }

    /**
     * single throws unless the toolbar holds exactly one Compose root; nodes without an OnClick
     * action are skipped, and each action is wrapped to drop its Boolean result.
     */
    private fun HomeScreenActivity.toolbarClicks(): List<() -> Unit> =
        findViewById<View>(R.id.home_screen_toolbar).views().filterIsInstance<ViewRootForTest>().single()
            .semanticsOwner.unmergedRootSemanticsNode.all()
            .mapNotNull { n -> n.config.getOrNull(SemanticsActions.OnClick)?.action?.let { a -> { a(); Unit } } }

    /** Taps the innermost clickable Compose node of the top screen, in any of its windows (popups too), that holds [text], once it shows. */
    private fun AppDriver.click(text: String) {
        // A lambda, so each call rescans windows that appeared after a step. A root counts only
        // when unwrapping ContextWrapper base contexts reaches the top activity first. A node
        // counts only when it has OnClick and it or a descendant shows exactly text.
        val clickables = {
            windows().flatMap { it.views() }.filterIsInstance<ViewRootForTest>()
                .filter { root -> generateSequence(root.view.context) { (it as? ContextWrapper)?.baseContext }.firstOrNull { it is Activity } === top }
                .flatMap { it.semanticsOwner.unmergedRootSemanticsNode.all() }
                .filter { n -> n.config.getOrNull(SemanticsActions.OnClick) != null && n.all().any { c -> c.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true } }
        }
        // Steps only while nothing matches, so at most 100 steps; if matches show after 3 steps,
        // the other 97 rounds only rescan.
        repeat(100) { if (clickables().isEmpty()) step() }
        // A clickable ancestor matches too, since its subtree holds the text, but preorder puts it
        // first, so last lands on the deeper node; last throws if nothing matched.
        clickables().last().config[SemanticsActions.OnClick].action!!()
    }

    /** Taps the list row (a preference) that shows [title]. */
    private fun View.clickRow(title: String) {
        val label = views().filterIsInstance<TextView>().first { it.text.toString() == title }
        // Climbs from the label through its parents to the first clickable one; first throws if
        // none is clickable.
        assertTrue(generateSequence(label as View) { it.parent as? View }.first { it.isClickable }.performClick())
    }

    /**
     * One root view for each window name that WindowManagerGlobal holds.
     */
    private fun windows(): List<View> = WindowManagerGlobal.getInstance().let { g -> g.viewRootNames.map { g.getRootView(it) } }

    private fun View.views(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).views() } } ?: emptyList())

    /**
     * Preorder as well, which puts nested matches after their ancestors for click.
     */
    private fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }
}
