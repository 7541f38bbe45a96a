/*
 * Hosts an article stream: it resolves the subcategory from the launch URI, sets up the toolbar,
 * fullscreen manager and meter snackbar, and adds ArticleStreamFragment. Most callbacks from the
 * interfaces it implements are forwarded to that fragment. It also records article metrics, sets
 * the ad context per article and switches the theater fragment between full screen and hidden.
 * onStart and onStop restart and stop the fullscreen manager, and onDestroy resets it.
 */
package com.obdaro.android.mln.features.article.views.activities

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.ViewStub

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat

import com.obdaro.ads.config.constants.ContextId
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.analytics.usecases.CustomEventDataMapper
import com.obdaro.android.mln.analytics.usecases.TrackEventUseCase
import com.obdaro.android.mln.app.fragment.TheaterFragment
import com.obdaro.android.mln.app.ui.stream.video.interfaces.PlayerActivity
import com.obdaro.android.mln.application.AudioEnabledActivity
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.articles.FontSizeSelectionDialogFragment
import com.obdaro.android.mln.articles.paywall.view.MeterStatusSnackBar
import com.obdaro.android.mln.articles.paywall.view.PaywallFragment
import com.obdaro.android.mln.categoryviewer.FullscreenManager
import com.obdaro.android.mln.categoryviewer.FullscreenManagerService
import com.obdaro.android.mln.categoryviewer.webfragments.WebViewFragment
import com.obdaro.android.mln.features.article.views.fragments.ArticleStreamFragment
import com.obdaro.android.mln.readerapp.navigator.ReaderAppNavigator
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.android.mln.web.browser.DefaultChromeClient
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.uri.MlnUri
import com.obdaro.mlndata.content.uri.MlnUris
import com.obdaro.paywall.PaywallResponse
import com.obdaro.paywall.meter.MeterStatus
import com.google.android.material.appbar.AppBarLayout
import com.ixrotor.android.mln.views.utils.FloatingSnackbar

import dagger.hilt.android.AndroidEntryPoint

import timber.log.Timber

@AndroidEntryPoint(AudioEnabledActivity::class)
class ArticleStreamActivity :
    Hilt_ArticleStreamActivity(),
    PlayerActivity,
    ArticleStream,
    PaywallFragment.PaywallStatusListener,
    FontSizeSelectionDialogFragment.FontSizeChangeListener,
    TheaterFragment.Listener,
    WebViewFragment.Host {

    private var fullscreenManager: FullscreenManager? = null
    private lateinit var streamFragment: ArticleStreamFragment
    private var theaterFragment: TheaterFragment? = null
    private lateinit var meterStatusView: FloatingSnackbar
    private lateinit var subcategory: Subcategory
    private var savedUiProperties: Int = 0

    companion object {
        @JvmStatic
        fun newIntent(context: Context, uri: MlnUri, shouldAutoPlay: Boolean): Intent {
            val intent = Intent(context, ArticleStreamActivity::class.java)
            intent.putExtra(kExtraUri, uri)
            intent.putExtra(kExtraAutoPlay, shouldAutoPlay)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning here skips all setup, so streamFragment, subcategory and fullscreenManager
        // stay unset; later methods that check isInitialized or null rely on this.
        if (isFinishing || isExpiring) return

        setContentView(R.layout.activity_article_stream)

        // If the extra is missing or of another type, uri is null, the subcategory is null and the
        // activity finishes.
        val uri = intent.getSerializableExtra(kExtraUri) as? MlnUri
        val subcategory = uri?.let {
            // Only the first matching subcategory is used; it later drives ad targeting and the
            // fullscreen manager reset.
            MlnUris.getSubcategory(MobileLocalNews.getContentRetriever(), it)?.firstOrNull()
        }
        if (subcategory == null) {
            finish()
            return
        }
        this.subcategory = subcategory
        // Comes from the layout and may be absent; theater features then do nothing.
        theaterFragment = supportFragmentManager.findFragmentById(R.id.theater_fragment) as? TheaterFragment
        fullscreenManager = FullscreenManager(this).apply {
            reset(subcategory.id, false, false)
        }
        val toolbarStub = findViewById<ViewStub>(R.id.toolbar_stub)
        toolbarStub.inflate()
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
        }
        // Keep the toolbar from scrolling off screen
        val params = toolbar.layoutParams as? AppBarLayout.LayoutParams
        // Clears only the SCROLL bit and keeps the other flags.
        params?.scrollFlags = params?.scrollFlags?.and(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL.inv()) ?: 0
        val theme = MobileLocalNews.getAppThemeTinter()
        theme.tintActivityWithWhiteBackground(this, toolbar)

        meterStatusView = FloatingSnackbar(findViewById(R.id.meter_status), 8000) {
            ReaderAppNavigator.navigateToReaderApp(this)
        }
        meterStatusView.setColor(theme.color)
        val shouldAutoPlay = intent.getBooleanExtra(kExtraAutoPlay, false)
        // uri is non-null here, because a null uri would have produced a null subcategory and
        // finished the activity above.
        streamFragment = ArticleStreamFragment.newInstance(uri, shouldAutoPlay)
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, streamFragment, kStreamTag)
            .commit()

        // White navigation bar with dark status and navigation bar icons
        window.navigationBarColor = android.graphics.Color.WHITE

        WindowCompat.setDecorFitsSystemWindows(window, true)

        WindowInsetsControllerCompat(window, window.decorView).apply {
            isAppearanceLightStatusBars = true
            isAppearanceLightNavigationBars = true
        }
    }


    override fun findAdContainerView(): CoordinatorLayout {
        return findViewById<CoordinatorLayout>(R.id.coordinator_layout)

    }

    override fun onStart() {
        super.onStart()
        if (!isExpiring) {
            // Skipped when expiring; fullscreenManager is also null if onCreate returned early.
            fullscreenManager?.restart()
        }
    }

    override fun getAudioFrameId(): Int? = R.id.audio_dash_frame

    override fun getSystemService(name: String): Any? {
        if (FullscreenManagerService.Util.SERVICE_NAME == name) {
            // Exposes the activity's own FullscreenManager under the service name; if there is
            // none, the normal system lookup runs.
            fullscreenManager?.let { return it }
        }
        return super.getSystemService(name)
    }

    override fun fireArticleMetric(category: Category, subcategory: Subcategory, article: Article) {
        // Each metric goes to two places: the MLNSession event recorder and TrackEventUseCase.
        MLNSession.getExistingInstance(this).apply {
            recordEvent(eventFactory.createArticleViewEvent(category, subcategory, article))
        }
        val event = CustomEventDataMapper.mapArticleViewEvent(
            category.name, subcategory.name, article.link, article.title
        )
        TrackEventUseCase().invoke(event)
    }

    override fun fireRelatedClickMetric(subcategory: Subcategory, articleTitle: String?) {
        MLNSession.getExistingInstance(this).apply {
            recordEvent(eventFactory.createRelatedArticleClickEvent(subcategory, articleTitle))
        }
        val event = CustomEventDataMapper.mapRelatedArticleClickEvent(
            subcategory.name, articleTitle ?: ""
        )
        TrackEventUseCase().invoke(event)
    }

    override fun setCurrentArticle(article: Article) {
        // Starts from the subcategory and detected location targeting, then replaces the content
        // URL and ID with the current article's link and guid.
        val adTargeting = AdTargeting.fromSubcategory(
            subcategory,
            MobileLocalNews.getDetectedLocation()
        ).copy(
            contentUrl = article.link,
            contentId = article.guid
        )
        configureAdRequest(ContextId.ARTICLE, adTargeting)
    }

    override fun scrollToArticle(index: Int) {
        // The guard covers calls that arrive when onCreate exited before creating the fragment.
        if (::streamFragment.isInitialized) {
            streamFragment.scrollToArticle(index)
        }
    }

    override fun checkPaywall(title: String): Boolean? {
        return streamFragment.checkPaywall(title)
    }

    override fun showMeterStatus(result: PaywallResponse.Result, meterStatus: MeterStatus) {
        // A meter denial hides the snackbar; any other result shows the remaining meter status in
        // it.
        if (result == PaywallResponse.Result.DENIED_BY_METER) {
            meterStatusView.hide()
        } else {
            MeterStatusSnackBar.show(this, meterStatusView, meterStatus)
        }
    }

    override fun onPaywallDismissed(fragment: PaywallFragment) {
        streamFragment.onPaywallDismissed(fragment)
    }

    override fun previous() {
    }

    override fun next() {
    }

    override fun onFontSizeChanged(sizeIndex: Int) {
        streamFragment.onFontSizeChanged(sizeIndex)
    }

    override fun getAutoPlay(): Boolean {
        return streamFragment.autoPlay
    }

    override fun returnToStream(fragTag: String) {
        streamFragment.returnToStream(fragTag)
    }

    fun launchFullscreen(forLandScape: Boolean) {
        streamFragment.launchFullscreen(forLandScape)
    }

    override fun onShowStateChanged(running: Boolean) {
        // If the theater fragment or its view is missing, only a warning is logged.
        theaterFragment?.view?.also { theaterView ->
            if (running) {
                theaterView.visibility = View.VISIBLE
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
                @Suppress("DEPRECATION")
                savedUiProperties = window.decorView.windowSystemUiVisibility
                @Suppress("DEPRECATION")
                window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
            } else {
                theaterView.visibility = View.GONE
                // Leaving the theater locks the screen back to portrait after sensor rotation was
                // allowed.
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                @Suppress("DEPRECATION")
                window.decorView.systemUiVisibility = savedUiProperties
            }
        } ?: Timber.w("TheaterFragment needs to have a view or it won't be able to show content")
    }

    override fun getChromeClient(): DefaultChromeClient? {
        return theaterFragment?.chromeClient
    }

    override fun onStop() {
        super.onStop()
        fullscreenManager?.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both values are set only when onCreate completes its checks, so an early exit skips the
        // reset.
        if (fullscreenManager != null && ::subcategory.isInitialized) {
            fullscreenManager?.reset(subcategory.id, true)
            fullscreenManager = null
        }
    }

    override fun onBackPressed() {
        // A running theater show takes the back press first and hides its custom view. Otherwise
        // the stream fragment decides, and only a false result falls through to the default back
        // behaviour.
        val handled = when {
            theaterFragment != null
                && theaterFragment?.showIsRunning ?: false -> {
                theaterFragment?.onHideCustomView()
                true
            }
            else -> {
                streamFragment.onBackPressed()
            }
        }
        if (!handled) {
            super.onBackPressed()
        }
    }
}

/**
 * Tag under which the stream fragment is added to the container.
 */
private const val kStreamTag = "stream"
private const val kTag = "ArticleStreamActivity"

/**
 * Gives keys such as "ArticleStreamActivity.EXTRA_URI"; they are internal so other code in the
 * module can use the same keys.
 */
internal const val kExtraUri = "$kTag.EXTRA_URI"
internal const val kExtraAutoPlay = "$kTag.EXTRA_AUTOPLAY"
