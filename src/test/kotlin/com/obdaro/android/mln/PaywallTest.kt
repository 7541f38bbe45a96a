/*
 * Robolectric tests of the paywall. paywall() copies the served data with a provider's settings
 * and the prompt texts, and lets a test alter that copy. It then starts a returning user, opens
 * News and hands the category screen to the test. Helpers drive the flow: open taps a tease, next
 * signals a page ready and swipes on, login and signIn work the login form, and runUntilDialog
 * waits for an error dialog. The meter is read from the meter_status bar and the session's paywall
 * status. config fixes the limit at two metered stories in 30 days and the login lifetime at 30
 * days.
 */
package com.obdaro.android.mln

import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import androidx.browser.customtabs.CustomTabsService
import com.google.android.material.tabs.TabLayout
import com.auth0.android.provider.AuthenticationActivity
import com.auth0.android.provider.RedirectActivity
import com.obdaro.android.mln.articles.paywall.logins.Auth0LoginFragment
import com.obdaro.android.mln.articles.paywall.logins.BasicAuthLoginFragment
import com.obdaro.android.mln.articles.paywall.logins.TokenAuthLoginFragment
import com.obdaro.android.mln.articles.paywall.view.PaywallFragment
import com.obdaro.android.mln.articles.paywall.view.PaywallLoginActivity
import com.obdaro.android.mln.categoryviewer.ViewCategoryActivity
import com.obdaro.android.mln.features.article.views.activities.ArticleStreamActivity
import com.obdaro.android.mln.features.homescreen.views.activities.HomeScreenActivity
import com.obdaro.android.mln.features.recurly.view.RecurlyAdapterFragment
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.paywall.AuthData
import com.obdaro.paywall.support.mg2.User
import java.nio.file.Files
import java.nio.file.Path
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.threeten.bp.Duration

/**
 * The paywall from the program's start, against the stand-in server, on served settings with a paywall (PAYWALL_CONFIG
 * naming a provider, PAYWALL_TEXT_CONFIG_OBJECT): the article meter, each provider's login, the login's expiry and the
 * fail-safe. The stand-in answers the subscription services as for a reader who is no subscriber; a test that needs a
 * subscriber changes its own copy of the served data.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1800dp")
class PaywallTest {
    /**
     * Each test gets its own copy of the served data.
     */
    @get:Rule val tmp = TemporaryFolder()

    /**
     * Served story titles in their stream order: council, library, bridge, market. next() swipes
     * forward through them in that order.
     */
    private val council = "Council approves summer road budget"
    private val library = "Main library reopens after renovation"
    private val bridge = "River Street bridge to close for repainting"
    private val market = "Farmers market adds a Wednesday evening day"

    /**
     * Starts the app with [service]'s paywall, metering two stories a month, and its [texts] on a copy of the served data
     * that [change] may alter, and opens the News category on its first tab (Top Stories, metered).
     */
    private fun paywall(service: String, change: (Path) -> Unit = {}, texts: String = TEXTS, check: (AppDriver, ViewCategoryActivity) -> Unit) {
        // Both settings are replaced in this copy. change runs before the driver starts, so its
        // edits are served from the first request.
        val data = AppDriver.servedWith(tmp.newFolder().toPath(), "PAYWALL_CONFIG" to config(service), "PAYWALL_TEXT_CONFIG_OBJECT" to texts)
        change(data)
        AppDriver(data).use { app ->
            val home = app.returningUser().launch().runUntil(HomeScreenActivity::class.java) { (it.list()?.childCount ?: 0) > 2 }
            // Clicks the list item that contains the News text, not the text view itself.
            home.list()!!.let { it.findContainingItemView(it.findText("News"))!!.performClick() }
            // findText throws while the title is missing. runCatching turns that into false, and
            // runUntil keeps stepping.
            val category = app.runUntil(ViewCategoryActivity::class.java) { c -> runCatching { c.window.decorView.findText(council) }.isSuccess }
            try {
                check(app, category)
            } catch (e: AssertionError) {
                throw AssertionError(e.message + "\n" + ScreenText.dump(app.top!!.window.decorView), e)
            }
        }
    }

    @Test
    fun eachMeteredStoryCountsAndPastTheLimitTheServedPromptCoversTheStoryAndItsSignInOpensTheLogin() = paywall("mg2") { app, category ->
        assertTrue(category.meter(), category.meter().startsWith("You have 2 of 2 free articles left until"))
        // Each metered story read lowers the count. Council leaves 1, library leaves 0, and bridge
        // is the third story, past the limit, so the prompt appears.
        val screen = open(app, category, council)
        assertTrue(screen.meter().startsWith("You have 1 of 2"))
        next(app, screen, library)
        assertTrue(screen.meter().startsWith("You have 0 of 2"))
        next(app, screen, bridge)
        val prompt = app.runUntil(ArticleStreamActivity::class.java) { it.prompt() != null }.prompt()!!
        // The meter bar is hidden while the prompt covers the story.
        assertFalse(screen.findViewById<View>(R.id.meter_status).isShown)
        val texts = ScreenText.collect(prompt.requireView())
        assertTrue(texts.containsAll(listOf("Free stories used up", "Subscribers read every Valley 5 News story.", "Sign in to read on")))
        // the prompt's title and description show in the window, above its sign-in button
        val place = { id: Int -> prompt.requireView().findViewById<View>(id).let { v -> IntArray(2).also(v::getLocationInWindow).let { Rect(it[0], it[1], it[0] + v.width, it[1] + v.height) } } }
        val signIn = place(R.id.sign_in_button)
        assertTrue(signIn.bottom <= screen.window.decorView.height)
        for (id in listOf(R.id.meterTitle, R.id.meterDescription)) assertTrue(place(id).let { it.top >= 0 && it.bottom <= signIn.top })
        // back to a story read before: it is not counted again, and the meter shows
        app.swipe(screen.list(), up = false)
        assertEquals(library, screen.activeCard()!!.title())
        assertTrue(screen.meter().startsWith("You have 0 of 2"))
        // the prompt's sign-in opens the login of the configured provider
        prompt.requireView().findText("Sign in to read on").performClick()
        // The mg2 service gets the basic login form.
        val login = app.runUntil(PaywallLoginActivity::class.java) { it.form() != null }
        assertTrue(login.form() is BasicAuthLoginFragment)
    }

    @Test
    fun aSubscribersBasicLoginLiftsTheMeterUntilTheLoginExpires() = paywall("mg2", change = { data ->
        // the service's answer for a subscriber: the account holds the entitlement
        Files.writeString(data.resolve("subscribe.valley5.example/mg2/authorize"), """{"Result":{"IsAuthorized":true}}""")
    }) { app, category ->
        val screen = open(app, category, council)
        next(app, screen, library)
        next(app, screen, bridge)
        app.runUntil(ArticleStreamActivity::class.java) { it.prompt() != null }.prompt()!!.requireView().findText("Sign in to read on").performClick()
        val login = app.runUntil(PaywallLoginActivity::class.java) { it.form() != null }
        // signIn asserts that the button is enabled before it clicks.
        login.signIn(app, "reader@valley5.example", "valley5")
        // the login closes, the prompt goes and the stories read on, uncounted
        app.runUntil(ArticleStreamActivity::class.java) { it === screen && it.prompt() == null }
        // Market is the fourth story, yet the meter stays hidden.
        next(app, screen, market)
        assertFalse(screen.findViewById<View>(R.id.meter_status).isShown)
        assertTrue(MLNSession.getExistingInstance(screen).paywall.status.isUserAuthorized)
        // thirty-one days later the thirty-day login has run out (its start lies that far back): the meter is back
        val user = MLNSession.getExistingInstance(screen).paywall.activeUser.get() as User
        // Moving the login's start 31 days back, from T to T − 31 days, takes it past
        // loginValidDurationDays of 30.
        user.authData = AuthData.createAuthAt(user.authData.startTimeMillis - Duration.ofDays(31).toMillis())
        // Showing bridge again checks the expired login, so the prompt returns and authorization
        // is gone.
        app.swipe(screen.list(), up = false)
        assertEquals(bridge, screen.activeCard()!!.title())
        assertNotNull(app.runUntil(ArticleStreamActivity::class.java) { it.prompt() != null }.prompt())
        assertFalse(MLNSession.getExistingInstance(screen).paywall.status.isUserAuthorized)
    }

    @Test
    fun aNonSubscribersBasicLoginIsRefusedWithTheServedErrorAndTheMeterStaysWhereItMeters() = paywall("mg2") { app, category ->
        // the meter's call to action leads to the login too
        val login = login(app, category)
        val form = login.form()!!.requireView()
        assertEquals("E-mail", form.findViewById<EditText>(R.id.username).hint)
        // an empty password is refused
        form.findViewById<EditText>(R.id.username).setText("reader@valley5.example")
        app.step()
        assertFalse(form.findViewById<View>(R.id.login_button).isEnabled)
        login.signIn(app, "reader@valley5.example", "valley5")
        val dialog = runUntilDialog(app)
        assertTrue(ScreenText.collect(dialog.window!!.decorView).containsAll(listOf("No subscription found", "This account has no Valley 5 News subscription.")))
        dialog.dismiss()
        // Back on the category screen nothing has been read in this test, so the meter still shows
        // 2 of 2.
        login.onBackPressedDispatcher.onBackPressed()
        app.runUntil(ViewCategoryActivity::class.java) { app.top === it }
        assertFalse(MLNSession.getExistingInstance(category).paywall.status.isUserAuthorized)
        assertTrue(category.meter().startsWith("You have 2 of 2"))
        // Local is not metered: no meter, and its story is not counted
        category.findViewById<TabLayout>(R.id.navigation_tabs).getTabAt(1)!!.select()
        repeat(25) { app.step() } // the meter's fade out ends
        assertFalse(category.findViewById<View>(R.id.meter_status).isShown)
        val local = open(app, category, "School board names new elementary principal")
        assertFalse(local.findViewById<View>(R.id.meter_status).isShown)
        // Opening the Local story left the count at 0.
        assertEquals(0, MLNSession.getExistingInstance(local).paywall.status.meterStatus.count)
    }

    @Test
    fun theLoginOpensWhenTheServedTextsGiveNoAssistMode() = paywall("mg2", texts = TEXTS.replace(""","assist_mode":1""", "")) { app, category ->
        assertEquals("E-mail", login(app, category).form()!!.requireView().findViewById<EditText>(R.id.username).hint)
    }

    @Test
    fun aTokenLoginShowsTheProvidersPageRefusesANonSubscriberAndWhileTheServiceIsUnreachableTurnsThePaywallOffForTheSession() = paywall("pianovx") { app, category ->
        val screen = open(app, category, council)
        val login = login(app, screen)
        assertTrue(login.form() is TokenAuthLoginFragment)
        val web = login.form()!!.requireView().findViewById<WebView>(R.id.paywall_login_webview)
        val page = Uri.parse(shadowOf(web).lastLoadedUrl)
        assertEquals("id.piano.io", page.host)
        assertEquals("sample-piano-client", page.getQueryParameter("client_id"))
        // the sign-in page sends the reader on with the code that the service exchanges: access is not granted
        val redirect = "https://www.newsredirect.example/?code=sample-code"
        // True means the app handles the redirect itself rather than loading it in the web view.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, redirect))
        val dialog = runUntilDialog(app)
        assertTrue(ScreenText.collect(dialog.window!!.decorView).contains("No subscription found"))
        dialog.dismiss()
        // The failed grant follows an access check that the server received.
        assertTrue(app.server.received().any { it.path == "/api.piano.io/api/v3/access/check" })
        // With the server closed the service is unreachable. The same redirect now turns the
        // paywall off for this session.
        app.server.close()
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, redirect)
        app.runUntil(ArticleStreamActivity::class.java) { app.top === it }
        val paywall = MLNSession.getExistingInstance(screen).paywall
        assertFalse(paywall.status.isPaywallEnabled)
        // stories are no longer metered: past the limit and uncounted
        next(app, screen, library)
        next(app, screen, bridge)
        assertNull(screen.prompt())
        assertEquals(1, paywall.status.meterStatus.count)
    }

    @Test
    fun anAuth0SettingOpensTheSignInPageInTheBrowser() = paywall("subscribeauth0") { app, category ->
        // a device with a browser, where Auth0's sign-in page opens
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        val browser = ComponentName("com.example.browser", "com.example.browser.Browser")
        pm.addActivityIfNotPresent(browser)
        pm.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addCategory(Intent.CATEGORY_BROWSABLE); addDataScheme("http"); addDataScheme("https")
        })
        // it offers no Custom Tabs service, so the page opens as a plain browser page
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION)
        category.findViewById<View>(R.id.meter_status).findText("Subscribe").performClick()
        app.runUntil(PaywallLoginActivity::class.java) { it.supportFragmentManager.findFragmentById(R.id.paywall_root_view) is Auth0LoginFragment }
        // Runs until the driver's leaving list holds an intent. The last intent's data is the
        // sign-in page.
        app.runUntil(AuthenticationActivity::class.java) { app.leaving.isNotEmpty() }
        val page = app.leaving.last().data!!
        // The query is cleared so that only the scheme, host and path are compared.
        assertEquals("https://not_specified/authorize", page.buildUpon().clearQuery().build().toString())
        // the page sends the reader back to the app through Auth0's redirect activity
        val back = Intent(Intent.ACTION_VIEW, Uri.parse(page.getQueryParameter("redirect_uri")))
        // The redirect_uri query parameter resolves to Auth0's redirect activity in this app.
        assertEquals(RedirectActivity::class.java.name, RuntimeEnvironment.getApplication().packageManager.resolveActivity(back, 0)!!.activityInfo.name)
    }

    @Test
    fun aRecurlySettingOpensItsLogin() = paywall("recurly") { app, category ->
        assertTrue(login(app, category).form() is RecurlyAdapterFragment)
        val texts = app.runUntil(PaywallLoginActivity::class.java) { "E-mail" in ScreenText.collect(it.window.decorView) }.window.decorView.let { ScreenText.collect(it) }
        assertTrue(texts.toString(), texts.containsAll(listOf("Sign in", "E-mail", "Password")))
    }

    /** Taps the meter's call to action on [screen] and runs until the login shows its form. */
    private fun login(app: AppDriver, screen: android.app.Activity): PaywallLoginActivity {
        // The meter's Subscribe text is the call to action on both the category and story screens.
        screen.findViewById<View>(R.id.meter_status).findText("Subscribe").performClick()
        return app.runUntil(PaywallLoginActivity::class.java) { it.form() != null }
    }

    /**
     * Gives the fragment in paywall_root_view only once its view exists, else null, so callers can
     * wait on it.
     */
    private fun PaywallLoginActivity.form() = supportFragmentManager.findFragmentById(R.id.paywall_root_view)?.takeIf { it.view != null }

    /** Fills in the basic login form and submits it. */
    private fun PaywallLoginActivity.signIn(app: AppDriver, user: String, password: String) {
        val form = form()!!.requireView()
        form.findViewById<EditText>(R.id.username).setText(user)
        form.findViewById<EditText>(R.id.password).setText(password)
        // A step lets the form enable the button before the assertion.
        app.step()
        assertTrue(form.findViewById<View>(R.id.login_button).isEnabled)
        form.findViewById<View>(R.id.login_button).performClick()
    }

    private fun runUntilDialog(app: AppDriver): Dialog {
        // Thirty seconds of wall time. After the deadline the latest dialog is returned even if it
        // is not showing, and with no dialog at all the !! throws.
        val deadline = System.currentTimeMillis() + 30_000
        while (ShadowDialog.getLatestDialog()?.isShowing != true && System.currentTimeMillis() < deadline) {
            app.step()
            Thread.sleep(20)
        }
        return ShadowDialog.getLatestDialog()!!
    }

    /** Taps the tease [title] on the category screen and runs until its story is the active card. */
    private fun open(app: AppDriver, category: ViewCategoryActivity, title: String): ArticleStreamActivity {
        val tease = category.window.decorView.findText(title)
        // Walks up from the title's view to the first ancestor with a click listener. first throws
        // when there is none, and performClick must report that it handled the click.
        assertTrue(generateSequence(tease as View) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick())
        // Also waits for the share view, so the story's screen is fully built.
        return app.runUntil(ArticleStreamActivity::class.java) { it.activeCard()?.title() == title && it.findViewById<View>(R.id.share) != null }
    }

    /** Reads on from the active story to [title], the next one: its page signals ready, and a swipe goes through its footer on. */
    private fun next(app: AppDriver, screen: ArticleStreamActivity, title: String) {
        val web = screen.activeCard()!!.findViewById<WebView>(R.id.web_view)
        // The ready signal reaches the app through the web view client, just as the page would
        // send it.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "mlnsignal://ready")
        repeat(20) { app.step() }
        // Swipes up at most four times, stopping once the title matches. The assertion then
        // catches a miss.
        for (swipe in 1..4) if (screen.activeCard()!!.title() != title) app.swipe(screen.list(), up = true)
        assertEquals(title, screen.activeCard()!!.title())
    }

    /**
     * Fails if the meter bar is hidden. Otherwise its first visible text is the meter line.
     */
    private fun android.app.Activity.meter(): String = findViewById<View>(R.id.meter_status).let { bar ->
        assertTrue("the meter is not shown", bar.isShown)
        ScreenText.collect(bar).first()
    }

    /**
     * The first PaywallFragment whose view is shown, or null when none is.
     */
    private fun ArticleStreamActivity.prompt() = supportFragmentManager.fragments.filterIsInstance<PaywallFragment>().firstOrNull { it.view?.isShown == true }

    private companion object {
        /** The texts of the prompt and the login (PaywallResources). */
        const val TEXTS = """{"prompt":{"title":"Free stories used up","description":"Subscribers read every Valley 5 News story.","action":"Sign in to read on"},""" +
            """"login":{"id_hint":"E-mail","secret_hint":"Password","action":"Sign in","error_title":"No subscription found","error_description":"This account has no Valley 5 News subscription.",""" +
            """"assist":"Questions about your subscription?","assist_mode":1},"support_email":"help@valley5.example"}"""

        /** PAYWALL_CONFIG for [service] against the stand-in's subscription services: two metered stories in 30 days, logins valid for 30. */
        fun config(service: String): String {
            // Any service other than pianovx and recurly gets the mg2 data, subscribeauth0
            // included.
            val data = when (service) {
                "pianovx" -> """"host":"piano.valley5.example","clientId":"sample-piano-client","clientSecret":"sample-piano-secret","resourceId":"V5DIGITAL""""
                "recurly" -> """"loginUrl":"https://subscribe.valley5.example/recurly/login","permissionsUrl":"https://subscribe.valley5.example/recurly/permissions",""" +
                    """"apiKey":"sample-recurly-key","referer":"https://www.valley5.example/","forgotPasswordUrl":"https://www.valley5.example/help.html""""
                else -> """"authenticateUrl":"https://subscribe.valley5.example/mg2/authenticate","authorizeUrl":"https://subscribe.valley5.example/mg2/authorize",""" +
                    """"authToken":"sample-mg2-key","sourceSystem":"MLN","mediaGroup":"V5","clientCode":"V5","paperCode":"V5","entitlementCode":"V5DIGITAL""""
            }
            // The whole setting is a one-entry array. Two metered stories per 30 days and a 30-day
            // login give the counts and expiry the tests check.
            return """[{"service":"$service","enabled":true,"support_email":"help@valley5.example",""" +
                """"policy":{"meterArticleCount":2,"meterPeriodInDays":30},"data":{"loginValidDurationDays":30,$data}}]"""
        }
    }
}
