/*
 * Displays a subcategory's articles as a horizontally paged stream and keeps one shared video
 * player attached to whichever article is active. onCreateView builds the list, the player
 * container and a player listener. PagingLayoutManager reports each new active position to
 * updateActiveArticle, which moves the player to that article's video controller and refreshes the
 * menu. Rotation and back presses open or close a FullscreenVideoFragment through the fragment
 * back stack, with the FullscreenManagerService toggling UI flags and rotation sensors.
 * checkPaywall meters each article and shows a PaywallFragment when access is denied.
 */
package com.obdaro.android.mln.features.article.views.fragments

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.Display
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.math.MathUtils
import androidx.core.view.MenuProvider
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.analytics.usecases.CustomEventDataMapper
import com.obdaro.android.mln.analytics.usecases.TrackEventUseCase
import com.obdaro.android.mln.app.ui.stream.video.PlayerContainer
import com.obdaro.android.mln.app.ui.stream.video.fragments.FullscreenVideoFragment
import com.obdaro.android.mln.app.ui.stream.video.interfaces.PlayerActivity
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.Persistence
import com.obdaro.android.mln.articles.ArticleScrollMetric
import com.obdaro.android.mln.articles.FontSizeSelectionDialogFragment
import com.obdaro.android.mln.articles.paywall.utils.PaywallChecker
import com.obdaro.android.mln.articles.paywall.view.PaywallFragment
import com.obdaro.android.mln.categoryviewer.FullscreenManagerService
import com.obdaro.android.mln.categoryviewer.SubcategoryContentBaseFragment
import com.obdaro.android.mln.content.navigation.ContentFallbackHandler
import com.obdaro.android.mln.content.navigation.MlnUriIntents
import com.obdaro.android.mln.features.article.viewmodel.ArticleStreamViewModel
import com.obdaro.android.mln.features.article.views.activities.ArticleStream
import com.obdaro.android.mln.features.article.views.adapters.ArticleAdapter
import com.obdaro.android.mln.features.article.views.controllers.NativeController
import com.obdaro.android.mln.features.article.views.controllers.VideoController
import com.obdaro.android.mln.features.article.views.viewholders.HybridArticleViewHolder
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.android.mln.session.events.generic.PaywallEvent
import com.obdaro.android.mln.video.ExoUtils
import com.obdaro.android.mln.views.GradientBackgroundDecoration
import com.obdaro.android.mln.views.PagingLayoutManager
import com.obdaro.android.mln.views.ScrimItemDecoration
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.uri.MlnNavUri
import com.obdaro.mlndata.content.uri.MlnUri
import com.obdaro.mlndata.content.util.Articles
import com.obdaro.paywall.PaywallResponse
import com.google.android.exoplayer2.Player
import com.ixrotor.android.mln.kotlin.extensions.allViews
import com.ixrotor.android.mln.kotlin.extensions.dp
import com.ixrotor.android.mln.kotlin.extensions.orientation
import com.ixrotor.android.mln.kotlin.extensions.hasSomeNull
import com.ixrotor.android.mln.kotlin.extensions.isActiveFragment
import com.ixrotor.android.mln.views.utils.AppThemeTinter
import timber.log.Timber

/**
 * Shows the articles of a subcategory in a paging RecyclerView, with video playback,
 * fullscreen handling and paywall checks.
 */
class ArticleStreamFragment : SubcategoryContentBaseFragment(), PaywallChecker,
    PaywallFragment.PaywallStatusListener, FontSizeSelectionDialogFragment.FontSizeChangeListener,
    FullscreenManagerService.Client {

    /**
     * Holds the state that must outlive view recreation: active URI and article, active video
     * controller, autoplay and paywall flags, and the configuring/stopped guards.
     */
    private val viewModel: ArticleStreamViewModel by viewModels()

    private lateinit var displayOptionStub: ViewStub
    private lateinit var recyclerView: RecyclerView
    private val articleAdapter = ArticleAdapter()
    /**
     * Created in onCreateView and destroyed and nulled in onDestroyView, so any use outside the
     * view lifetime must handle null.
     */
    private var playerContainer: PlayerContainer? = null
    /**
     * Non-null exactly while a fullscreen video fragment is shown; onResume, onBackPressed and
     * onConfigurationChanged decide what to do by checking it.
     */
    private var fullscreenFragment: FullscreenVideoFragment? = null
    /**
     * Kept in a field so onDestroyView can remove the same instance that onCreateView added to the
     * container.
     */
    private lateinit var eventListener: Player.EventListener
    private lateinit var layoutManager: PagingLayoutManager
    private lateinit var overlayShield: View
    private lateinit var paywallRoot: FrameLayout

    private lateinit var scrollMetric: ArticleScrollMetric

    override fun isRotationAllowed(): Boolean = true

    /**
     * Throws rather than returning null, so callers reach it through context?.let to skip the
     * lookup when detached.
     */
    private val Context.fullscreenManager: FullscreenManagerService
        get() = FullscreenManagerService.Util.getService(this)
            ?: throw IllegalStateException("Unable to access FullscreenManagerService. Make sure Activity has a Manager, and overrides getSystemService")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val uri: MlnUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Precondition: the arguments must carry an MlnUri under EXTRA_URI; a missing bundle
            // or value yields null, which fails the non-null cast.
            arguments?.getSerializable(EXTRA_URI, MlnUri::class.java) as MlnUri
        } else {
            arguments?.getSerializable(EXTRA_URI) as MlnUri
        }
        viewModel.activeUri = uri
        // Defaults to false when the fragment has no arguments.
        viewModel.isAutoPlayEnabled = arguments?.getBoolean(EXTRA_AUTOPLAY) ?: false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_article_stream, container, false)
        displayOptionStub = (view
            .findViewById<View>(R.id.displayOptionStub) as? ViewStub
            ?: throw IllegalStateException("Unable to find view with id ${view.resources.getResourceEntryName(
                R.id.displayOptionStub
            )} and type ViewStub"))
        overlayShield = (view
            .findViewById<View>(R.id.overlayShield)
            ?: throw IllegalStateException("Unable to find view with id ${view.resources.getResourceEntryName(
                R.id.overlayShield
            )} and type View"))
        paywallRoot = (view
            .findViewById<View>(R.id.paywall_root_view) as? FrameLayout
            ?: throw IllegalStateException("Unable to find view with id ${view.resources.getResourceEntryName(
                R.id.paywall_root_view
            )} and type FrameLayout"))
        val context = view.context

        // Every column is 150 dp wide, converted to pixels for the layout manager.
        val columnWidth = context.dp(150)
        layoutManager = PagingLayoutManager(columnWidth, false)

        // Must be set before the RecyclerView is laid out, so the first active position already
        // reaches updateActiveArticle.
        layoutManager.onActiveChangeListener = articleChangeListener

        recyclerView = (view
            .findViewById<View>(R.id.recycler_view) as? RecyclerView
            ?: throw IllegalStateException("Unable to find view with id ${view.resources.getResourceEntryName(
                R.id.recycler_view
            )} and type RecyclerView")).apply {
            // Content changes never resize the list itself, so RecyclerView can skip relayout of
            // its own bounds.
            setHasFixedSize(true)
            val color = ContextCompat.getColor(inflater.context, R.color.stream_background_color)
            addItemDecoration(GradientBackgroundDecoration(color))
            addItemDecoration(ScrimItemDecoration())
            layoutManager = this@ArticleStreamFragment.layoutManager
            adapter = articleAdapter
        }

        // Requires the subcategory from the base class to be loaded; onDestroyView and
        // scrollToArticle read this lateinit field.
        scrollMetric = ArticleScrollMetric(subcategory, recyclerView.context)
        playerContainer = PlayerContainer.buildContainer(context)
        eventListener = getEventListener()
        playerContainer?.addListener(eventListener)
        setupMenu()

        return view
    }

    override fun onResume() {
        super.onResume()
        // Pauses or resumes only the holder at the active position; the others are not touched
        // here.
        activeViewHolder?.setVisibility(true)
        // Reapplies fullscreen flags when returning with a fullscreen video open, or forces
        // portrait when no fullscreen fragment exists.
        context?.let { setFullscreen(it.fullscreenManager, fullscreenFragment != null) }
    }

    override fun onPause() {
        super.onPause()
        activeViewHolder?.setVisibility(false)
    }

    override fun onDestroyView() {
        // Teardown order matters: the listener comes off first so no state callback reaches a
        // half-destroyed view, then the active holder is unbound before the container it uses is
        // destroyed.
        super.onDestroyView()
        playerContainer?.let {
            it.removeListener(eventListener)
        }
    activeViewHolder?.unbind()
    //dispose of and throw away the playerContainer
    playerContainer?.destroy()
    playerContainer = null

    // Flushes the scroll metric once per view lifetime, before the holders are unbound.
    scrollMetric.sendMetric()

    // Unbinds every attached HybridArticleViewHolder, not only the active one, so none keeps a
    // reference into the destroyed view.
    recyclerView.allViews().map {
        recyclerView.getChildViewHolder(it)
    }.mapNotNull {
        it as? HybridArticleViewHolder
    }.forEach {
        it.unbind()
    }
}

/**
 * Returns true, consuming the press, only when a fullscreen video is open; it then closes using
 * that fragment's own tag.
 */
fun onBackPressed(): Boolean {
    // let the fullscreen deal with itself first
    fullscreenFragment?.let { fragment ->
        returnToStream(fragment.getTAG())
        return true
    }
    return false
}

override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    // Skips inactive or stopped fragments, and the configuring flag stops re-entry while this
    // handler is still running.
    if (!isActiveFragment(this) || viewModel.configuring || viewModel.stopped) {
        return
    }
    viewModel.configuring = true
    val orientation = activity?.orientation
    // Display comes from the context on API 30 and later, otherwise from the deprecated
    // WindowManager default display.
    val display: Display? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        requireContext().display
        } else {
            val manager = activity?.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
            @Suppress("DEPRECATION")
            manager?.defaultDisplay
    }

    context?.let {
        // Rotation sensors stay on while the player intends to play or the device is now
        // landscape.
        it.fullscreenManager.useRotationSensors(
            subcategory.id,
            playerContainer?.player?.playWhenReady == true || newConfig.orientation == kLandscapeOrientation
        )
    }

    when {
        // Portrait handling needs the new config, the activity and an unrotated display to agree;
        // any mismatch, such as ROTATION_180, falls through without action.
        newConfig.orientation == kPortraitOrientation &&
                orientation == kPortraitOrientation &&
                display?.rotation == Surface.ROTATION_0     -> {
            // currentOrientation prevents repeating the transition when several portrait changes
            // arrive in a row.
            if (currentOrientation != kPortraitOrientation) {
                currentOrientation = kPortraitOrientation
                fullscreenFragment?.run { returnToStream(PlayerActivity.FULLSCREEN_TAG) }
            }
        }

        newConfig.orientation == kLandscapeOrientation &&
                orientation == kLandscapeOrientation &&
                display?.rotation != Surface.ROTATION_0     -> {
            if (currentOrientation != kLandscapeOrientation) {
                currentOrientation = kLandscapeOrientation
                // Turning a portrait-sized fullscreen (VIDEO_TAG) into landscape first closes it,
                // then opens a FULLSCREEN_TAG fragment in its place.
                fullscreenFragment?.run { returnToStream(PlayerActivity.VIDEO_TAG) }
                launchFullscreen(true)
            }
        }
    }
    super.onConfigurationChanged(newConfig)
    // Cleared only at the end, so a nested call during this handler is ignored by the guard above.
    viewModel.configuring = false
}

private val kLandscapeOrientation = Configuration.ORIENTATION_LANDSCAPE
private val kPortraitOrientation = Configuration.ORIENTATION_PORTRAIT

/**
 * Starts as portrait, so the first landscape change always launches fullscreen.
 */
private var currentOrientation = kPortraitOrientation

private fun getEventListener(): Player.EventListener {
    return object : Player.EventListener {
        /**
         * Delegates to the fragment so the handler can read the current fragment state at callback
         * time.
         */
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            onPlayerStateChangedCall(playWhenReady, playbackState)
        }
    }
}

private fun onPlayerStateChangedCall(playWhenReady: Boolean, playbackState: Int) {
    // Bails out through hasSomeNull on context and subcategory before requireContext is called.
    if (hasSomeNull(context, subcategory)) {
        return
    }
    val fullScreenManager = requireContext().fullscreenManager
    fullScreenManager.useRotationSensors(
        subcategory.id,
        playWhenReady || fullScreenManager.isFullscreen
    )
    //Keep screen awake during playback
    var showRewind = false
    val viewTimeout: Int
    var playPauseId = R.id.exo_play
    // Three outcomes: playing and ready in the active fragment shows pause with a 4000 ms timeout
    // and keeps the screen on; paused, or ended in the active fragment, shows play with a timeout
    // of 0; anything else, such as buffering or a ready player in an inactive fragment, returns
    // without changes.
    when {
        playWhenReady && playbackState == Player.STATE_READY && isActiveFragment(this) -> {
            showRewind = true
            viewTimeout = 4000    //4 seconds
            playPauseId = R.id.exo_pause
        }
        !playWhenReady || (playbackState == Player.STATE_ENDED && isActiveFragment(this)) -> viewTimeout = 0
        else -> return
    }
    // showRewind doubles as the keep-awake flag, so the screen stays on only in the
    // playing-and-ready case.
    fullScreenManager.keepScreenOn(subcategoryId, showRewind)
    // override the controller timeout and show the play/pause button
    playerContainer?.controller?.run {
        showTimeoutMs = viewTimeout
        (findViewById<View>(playPauseId)
            ?: throw IllegalStateException("Unable to find view with id ${resources.getResourceEntryName(
                playPauseId
            )} and type View")).visibility = View.VISIBLE
    }
}

private fun setupMenu() {
    // Tied to viewLifecycleOwner, so the provider is removed when the view is destroyed and
    // re-added on the next onCreateView.
    requireActivity().addMenuProvider(object : MenuProvider {
        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
            onCreateMenuAction(menu, menuInflater)
        }

        override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
            return onMenuItemSelectedAction(menuItem)
        }
    }, viewLifecycleOwner)
}

private fun onCreateMenuAction(menu: Menu, inflater: MenuInflater) {
    // The menu can be built before onCreateView has run; nothing is added until the list exists.
    if (!::recyclerView.isInitialized) {
        return
    }

    // Share and font size entries appear only once an article is active; updateActiveArticle
    // invalidates the menu to rebuild them.
    if (viewModel.activeArticle != null) {
        inflater.inflate(R.menu.article_menu, menu)

        val appThemeTinter = MobileLocalNews.getAppThemeTinter()

        menu.findItem(R.id.share).also { item ->
            item.isVisible = viewModel.activeArticle?.let { Articles.hasShareData(it) } == true

            // Both menu items must declare icons in article_menu, because the icons are
            // force-unwrapped before tinting.
            item.icon = AppThemeTinter.colorizeDrawable(item.icon!!, appThemeTinter.color)

            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        }

        menu.findItem(R.id.changeFontSize).also { item ->
            item.icon = AppThemeTinter.colorizeDrawable(item.icon!!, appThemeTinter.color)

            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        }
    }
}

private fun onMenuItemSelectedAction(item: MenuItem): Boolean {
    // Home finishes the whole activity rather than popping a fragment.
    when (item.itemId) {
        android.R.id.home -> activity?.finish()

        R.id.changeFontSize -> showFontSizeOverview()

        R.id.share -> shareCurrentArticle()
    }
    // Every item is reported as handled, including ones not matched above.
    return true
}

override fun getLoggingTag() = TAG

override fun onContentUpdated() {
    var start = 0
    // Keeps only articles whose own click-action URI filter accepts them; an article with no
    // filter is dropped because null is not true.
    val articles =
        contentArticles.asSequence().filter { it.clickAction.contentUri.articleFilter?.call(it) == true }
            .toList()

    // With a nonempty list and a filtered active URI, start becomes the first matching index, for
    // example 1 when articles A, B, C have only B matching.
    if (articles.isNotEmpty() && viewModel.activeUri.articleFilter != null) {
        start = findStart(articles)
        // No match means the requested article is gone, so the fallback handler runs and the
        // adapter keeps its old data.
        if (start < 0) {
            activity?.let {
                ContentFallbackHandler.handleMissingContent(it)
            }
            return
        }
    }

    articleAdapter.setData(articles, subcategory)
    articleAdapter.notifyDataSetChanged()

    // The initial scroll and the open events happen once per view model, not on later content
    // refreshes.
    if (viewModel.firstsContentLoad) {
        viewModel.firstsContentLoad = false
        layoutManager.scrollToPosition(start)
        // Separate flag, so the article-set open event and screen-view tracking are recorded at
        // most once even if firstsContentLoad is reset.
        if (!viewModel.hasSentArticleOpenMetric) {
            viewModel.hasSentArticleOpenMetric = true
            val session = MLNSession.getExistingInstance(requireContext())
            val event = session.eventFactory.createArticleSetOpenEvent(category, subcategory)
            session.recordEvent(event)
            TrackEventUseCase().invoke(
                CustomEventDataMapper.mapArticleScreenView(
                    category.name,
                    subcategory.name
                )
            )
        }
    }
}

override fun onContentUpdateError() {
    Timber.e("Content update Error for subcat:$subcategoryId")
    activity?.let {
        ContentFallbackHandler.handleMissingContent(it)
    }
}

override fun getSubcatType(): SubcategoryType {
    // Falls back to UNKNOWN while no subcategory is loaded.
    return subcategory?.subcategoryType ?: SubcategoryType.UNKNOWN
}

private fun setPlayerContainer(newController: VideoController?) {
    // Re-selecting the same controller is a no-op, so playback is not interrupted.
    if (newController == viewModel.activeVideoController) {
        return
    } else {
        //stop currently playing player
        viewModel.activeVideoController?.removePlayer()
        // The single container is detached and stopped before the next controller takes it, so two
        // videos never share playback.
        playerContainer?.player?.stop()
        viewModel.activeVideoController = newController
        playerContainer?.let {
            viewModel.activeVideoController?.setPlayerContainer(
                it, viewModel.shouldAutoPlay(), false
            )
        }
        // Cleared after the first switch, so the launch autoplay argument is not reused for later
        // articles.
        viewModel.isAutoPlayEnabled = false
    }

}

/**
 * True only when the autoplay setting is on and the paywall has not denied this stream.
 */
val autoPlay: Boolean
    get() {
        Timber.d("Checking for autoplay")
        val autoPlay =
            ExoUtils.getAutoPlay(requireContext())
        val userAccess = !viewModel.isPaywallDenied
        return autoPlay && userAccess
    }

private fun buildFullscreenFrag(forLandscape: Boolean) {
    val manager = context?.fullscreenManager
    val controller = activeController as? VideoController
    // Both the fullscreen manager and a live player container are required; otherwise nothing is
    // built and fullscreenFragment keeps its old value.
    if (manager == null || playerContainer == null) {
        Timber.w("Unable to build FullscreenFragment: manager:$manager, playerContainer:$playerContainer")
        return
    } else {
        val container: PlayerContainer = playerContainer ?: return
        // Fullscreen UI flags and rotation sensors are switched on before the fragment is created.
        setFullscreen(manager, true)
        fullscreenFragment = FullscreenVideoFragment().also { fragment ->
            if (!forLandscape) {
                // Only the portrait-style fullscreen receives the video dimensions, each falling
                // back to 0 when there is no video controller.
                fragment.setPlayerSize(controller?.videoHeight ?: 0, controller?.videoWidth ?: 0)
                fragment.setTAG(PlayerActivity.VIDEO_TAG)
            } else {
                fragment.setTAG(PlayerActivity.FULLSCREEN_TAG)
            }
            fragment.setTitle(controller?.title)
            fragment.setPlayer(container)
            fragment.setShareData(controller?.shareData)

        }
    }
}

/**
 * Starts media on the active controller, then pushes its title, the player, share data and ad view
 * bits into the open fullscreen fragment.
 */
private fun updateFullscreenFrag() {
    val controller = activeController as? VideoController
    if (playerContainer == null) {
        Timber.e("unable to update fullscreen fragment, no playerContainer available.")
    } else {
        controller?.playMedia()
        fullscreenFragment?.setTitle(controller?.title)
        fullscreenFragment?.setPlayer(playerContainer ?: return)
        fullscreenFragment?.setShareData(controller?.shareData)
        controller?.let {
            fullscreenFragment?.setAdViewBits(it.adViewBits)
        }
    }
}

/**
 * Leaving fullscreen forces portrait until the user rotates, so a device held sideways does not
 * immediately re-enter landscape.
 */
private fun setFullscreen(manager: FullscreenManagerService, fullscreen: Boolean) {
    if (fullscreen) {
        manager.setFullscreenUiFlags(subcategoryId, true)
        manager.useRotationSensors(subcategoryId)
    } else {
        manager.setFullscreenUiFlags(subcategoryId, false)
        manager.forcePortraitTillRotate(subcategoryId)
    }
}

fun launchFullscreen(forLandscape: Boolean) {
    // Building happens first; if it fails, fullscreenFragment is null and the transaction block
    // below is skipped.
    buildFullscreenFrag(forLandscape)
    val controller = activeController as? VideoController

    if (activity == null) return

    val fragTag: String =
        if (forLandscape) PlayerActivity.FULLSCREEN_TAG else PlayerActivity.VIDEO_TAG
    controller?.run {
        // Hides the inline controls and moves the ad view bits to the fullscreen fragment while it
        // covers the stream.
        showController(false)
        fullscreenFragment?.setAdViewBits(adViewBits)
    }
    fullscreenFragment?.run {
        with(this@ArticleStreamFragment.requireActivity().supportFragmentManager.beginTransaction()) {
            add(R.id.container, this@run, fragTag)
            // Pushed under its tag so returnToStream can remove it by popping the back stack.
            addToBackStack(fragTag)
            commit()
        }
        // Runs the transaction synchronously, so the fragment is attached before removePrev and
        // removeNext are called on it.
        this@ArticleStreamFragment.requireActivity().supportFragmentManager.executePendingTransactions()
        this.removePrev()
        this.removeNext()
    }
}

fun returnToStream(fragTag: String) {
    val manager = context?.fullscreenManager

    // Requires an active, not stopped fragment with a fullscreen manager; otherwise fullscreen
    // stays up and only a debug line is logged.
    if (isActiveFragment(this) && !viewModel.stopped && manager != null) {
        // Reset the full screen flags for page content
        setFullscreen(manager, false)

        // After landscape fullscreen the list may be off center, so it scrolls back to the active
        // position unless the context is already portrait.
        if (fragTag == PlayerActivity.FULLSCREEN_TAG && context?.orientation != kPortraitOrientation) {
            // recenter on the active article
            layoutManager.scrollToPosition(layoutManager.activePosition)
        }
        activity?.supportFragmentManager?.popBackStackImmediate()
        fullscreenFragment?.removeAdViewBits()
        // Cleared before resumeMedia, so that call does not update the fragment just removed.
        fullscreenFragment = null

        resumeMedia()
    } else {
        Timber.d("unable to return to stream: isActiveFragment=${isActiveFragment(this)}: stopped=${viewModel.stopped}")
    }
}

private fun resumeMedia() {
    if (playerContainer == null || context == null) {
        Timber.w("playerContainer is null in resume media")
    } else {
        val controller = activeController as? VideoController
        playerContainer?.let { container ->
            controller?.resumeMedia(container, container.playing())
            if (fullscreenFragment != null) {
                updateFullscreenFrag()
            }
        }
    }
}

private val activeController: NativeController?
    get() = activeViewHolder?.controller

/**
 * Null when the active position is not laid out or holds another holder type; requires
 * recyclerView to be initialized.
 */
private val activeViewHolder: HybridArticleViewHolder?
    get() = recyclerView
        .findViewHolderForLayoutPosition(layoutManager.activePosition) as? HybridArticleViewHolder

private fun findStart(articles: List<Article>): Int {
    // Returns -1 both when the active URI has no filter and when no article matches.
    val filter = viewModel.activeUri.articleFilter ?: return -1
    return articles.withIndex().firstOrNull { (_, a) ->
        filter.call(a) == true
    }?.index ?: -1
}

override fun onFontSizeChanged(sizeIndex: Int) {
    // Clamped to 0..4 before saving, so for example 7 is stored as 4.
    val fontSizeIndex = MathUtils.clamp(sizeIndex, 0, 4)
    Persistence.setArticleFontSizeIndex(MobileLocalNews.getSharedPreferences(requireContext()), fontSizeIndex)

    // Applies the size to each attached HybridArticleViewHolder; holders bound later are not
    // updated by this loop.
    recyclerView.allViews().map {
        recyclerView.getChildViewHolder(it)
    }.mapNotNull {
        it as? HybridArticleViewHolder
    }.forEach {
        it.setFontSize(sizeIndex)
    }
}

/**
 * Tri-state result: null when there is no enabled paywall or the subcategory is not metered, false
 * when access is allowed or the result is missing, true when the meter denies access.
 */
override fun checkPaywall(id: String): Boolean? {
    val session = MLNSession.getExistingInstance(requireContext())
    val paywall = session.paywall

    // first check to see if paywall is enabled
    if (paywall != null && paywall.status != null && paywall.status.isPaywallEnabled) {
        // with paywall enabled we now need to check if this subcat is metered
        if (!subcategory.isMetered) {
            Timber.d("Paywall does not meter subcategory %s", subcategory.name)
            return null
        } else {
            val response = paywall.requestItemAccess(id)

            // Meter status is shown only to users the paywall does not authorize, and only when
            // the activity is an ArticleStream.
            if (!paywall.status.isUserAuthorized) {
                (activity as? ArticleStream)?.run {
                    showMeterStatus(response.requestResult, response.meterStatus)
                }
            }

            return response.requestResult?.let {
                when (it) {
                    PaywallResponse.Result.ALLOWED -> {
                        Timber.d("Paywall allowed access to already viewed article %s", id)
                        false
                    }
                    PaywallResponse.Result.ALLOWED_BY_METER -> {
                        Timber.d("Paywall allowed metered access to article %s", id)
                        false
                    }
                    PaywallResponse.Result.DENIED_BY_METER -> {
                        // Records the denial and shows the paywall before reporting true to the
                        // caller.
                        onPaywallDeniedByMeter(session)
                        true
                    }
                }
            } ?: run {
                Timber.e("Paywall response had null requestResult")
                false
            }
        }
    } else {
        return null
    }
}

private fun onPaywallDeniedByMeter(session: MLNSession) {
    // Records a LIMIT event stamped with the app clock, then sends the matching tracking event.
    session.recordEvent(
        PaywallEvent(
            MobileLocalNews.getClock().instant(),
            PaywallEvent.Status.LIMIT)
    )

    TrackEventUseCase().invoke(CustomEventDataMapper.mapPaywallEvent(PaywallEvent.Status.LIMIT))

    Timber.d("Paywall meter denied access to %s", id)

    activity?.let {
        // The paywall fragment is added into paywall_root_view inside this fragment's layout.
        it.supportFragmentManager.beginTransaction()
            .add(R.id.paywall_root_view, PaywallFragment.newInstance())
            .commit()
    }

    // Set last; autoPlay reads this flag and returns false from now on.
    viewModel.isPaywallDenied = true
}

override fun onPaywallDismissed(fragment: PaywallFragment) {
    // Removes only the given paywall fragment; isPaywallDenied stays true.
    activity?.run {
        supportFragmentManager.beginTransaction()
            .remove(fragment)
            .commit()
    }
}

fun scrollToArticle(index: Int) {
    // Flushes scrollMetric before the jump, then scrolls the list.
    scrollMetric.sendMetric()
    recyclerView.scrollToPosition(index)
}

private fun updateActiveArticle(activePosition: Int) {
    // Runs for every active position change reported by the layout manager, before anything else
    // here.
    scrollMetric.activePosition(activePosition)

    // The adapter may return null for the position, which leaves activeArticle null and the URI
    // without a guid.
    val article = articleAdapter.getArticle(activePosition)
    Timber.d("Setting active article to position, title: ${layoutManager.activePosition}, ${article?.title}")
    viewModel.activeArticle = article
    // and update the mlnUri
    viewModel.activeUri = MlnNavUri(categoryId, subcategoryId, viewModel.activeArticle?.guid)
    // Set to the active controller
    setPlayerContainer(activeController as? VideoController)
    // Refresh the options menu
    activity?.invalidateOptionsMenu()

    if (article != null) {
        (activity as? ArticleStream)?.run {
            setCurrentArticle(article)
        }
    }
}

private fun showFontSizeOverview() {
    val ctx = requireContext()

    val sharedPreferences = MobileLocalNews.getSharedPreferences(ctx)
    // Opens the dialog preselected with the stored size index; this fragment implements
    // FontSizeChangeListener, whose onFontSizeChanged persists and applies the choice.
    val fontSizeIndex = Persistence.getArticleFontSizeIndex(sharedPreferences)
    activity?.let {
        FontSizeSelectionDialogFragment.create(fontSizeIndex)
            .show(it.supportFragmentManager, "dialog")
    }
}

private fun shareCurrentArticle() {
    val shareData = viewModel.activeArticle?.let { Articles.getShareData(it) }
    // Does nothing when the active article has no share data.
    if (shareData != null) {
        startActivity(MlnUriIntents.shareIntent(requireContext(), shareData))
    }
}

/**
 * Initialized when the fragment is constructed, so it already exists when onCreateView assigns it
 * to the layout manager.
 */
private val articleChangeListener = object : PagingLayoutManager.OnActivePositionChangeListener {
    override fun onActivePositionChanged(position: Int) {
        updateActiveArticle(position)
    }
}

companion object {

    private const val TAG = "ArticleStreamFragment"

    /**
     * Keys are prefixed with the class simple name to stay apart from keys set by the base class
     * arguments.
     */
    private val EXTRA_URI = ArticleStreamFragment::class.java.simpleName + ".EXTRA_URI"
    private val EXTRA_AUTOPLAY = ArticleStreamFragment::class.java.simpleName + ".EXTRA_AUTOPLAY"

    /**
     * Creates a new stream fragment.
     *
     * @param uri the nav uri pointing at the content to view
     * @param shouldAutoPlay should this video start autoplaying when it is visible.
     */
    @JvmStatic
    fun newInstance(uri: MlnUri, shouldAutoPlay: Boolean): ArticleStreamFragment {
        val fragment = ArticleStreamFragment()
        // Starts from the base class arguments when available, or an empty bundle, then adds the
        // URI and autoplay flag that onCreate reads back.
        val arguments = SubcategoryContentBaseFragment.createArguments(uri) ?: Bundle()
        arguments.putSerializable(EXTRA_URI, uri)
        arguments.putSerializable(EXTRA_AUTOPLAY, shouldAutoPlay)
        fragment.arguments = arguments
        return fragment
    }
}
}
