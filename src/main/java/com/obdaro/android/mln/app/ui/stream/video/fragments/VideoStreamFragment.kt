/*
 * Shows a vertical stream of video articles in a RecyclerView and moves one shared PlayerContainer
 * to whichever video row is most visible when scrolling stops. Data enters through
 * updateRefreshableData. It keeps only articles with video, rotates the list so a filtered article
 * comes first, may put a push-topic row at position 0, and registers a layout listener that
 * attaches the player at currIndex once that row is laid out. Lifecycle callbacks build the
 * container on resume and destroy it on stop. Menu presses and orientation changes move playback
 * into a FullscreenVideoFragment and back, while ad mediators fetch a pre-roll VAST tag for the
 * first video cell.
 */
package com.obdaro.android.mln.app.ui.stream.video.fragments

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.Surface
import android.view.View
import android.view.WindowManager

import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import com.obdaro.ads.config.constants.ContextId
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.mediation.AdMediator
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.ads.views.stream.AdPlacer
import com.obdaro.android.mln.ads.views.stream.ViewStateInjector
import com.obdaro.android.mln.app.injection.PushModule
import com.obdaro.android.mln.app.ui.stream.decorations.DividerDecoration
import com.obdaro.android.mln.app.ui.stream.pushtopic.PushTopicData
import com.obdaro.android.mln.app.ui.stream.util.StreamExtensionBuilder
import com.obdaro.android.mln.app.ui.stream.video.PlayerContainer
import com.obdaro.android.mln.app.ui.stream.video.VideoData
import com.obdaro.android.mln.app.ui.stream.video.VideoPresenter
import com.obdaro.android.mln.app.ui.stream.video.VideoViewHolder
import com.obdaro.android.mln.app.ui.stream.video.interfaces.PlayerActivity
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.articles.RefreshableSubcategoryBaseFragment
import com.obdaro.android.mln.categoryviewer.FullscreenManagerService
import com.obdaro.android.mln.categoryviewer.SubcategoryBaseFragment
import com.obdaro.android.mln.video.ExoUtils
import com.obdaro.android.mln.video.FullscreeningFragment
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.impl.Shareable
import com.obdaro.mlndata.content.uri.MlnUri
import com.google.android.exoplayer2.Player
import com.ixrotor.android.mln.kotlin.extensions.getAdapterItemCount
import com.ixrotor.android.mln.kotlin.extensions.isActiveFragment
import com.ixrotor.android.mln.streams.adapter.StreamData
import com.ixrotor.android.mln.streams.adapter.StreamDataListAdapter
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook
import com.ixrotor.android.mln.streams.util.EmptiableListContainer
import com.ixrotor.android.mln.streams.util.MarginItemDecoration
import com.ixrotor.android.mln.views.utils.AppThemeTinter

import java.util.NoSuchElementException

import kotlin.properties.Delegates

import rx.android.schedulers.AndroidSchedulers

import timber.log.Timber

class VideoStreamFragment
    : RefreshableSubcategoryBaseFragment(), FullscreenManagerService.Client, FullscreeningFragment {
    companion object {
        private const val TAG = "VideoStreamFragment"
        private val EXTRA_TARGET_URI = "$TAG.EXTRA_TARGET_URI"
        private val EXTRA_PLAY_FIRST_VIDEO_OVERRIDE = "$TAG.EXTRA_PLAY_FIRST_VIDEO_OVERRIDE"
        /**
         * Parsed with Color.parseColor to make the ColorDrawable that DividerDecoration draws in
         * setupRefreshableView.
         */
        private val CATEGORY_BACKGROUND = "#38FFFFFF"
        /**
         * Returned by isRotationAllowed, so the fullscreen machinery may follow device rotation
         * for this fragment.
         */
        private val ROTATION_ALLOWED = true

        /**
         * Starts from the subcategory arguments, or an empty Bundle when those are null, and adds
         * the target uri and the one-shot play override. onCreate reads both back, and its cast of
         * the uri fails if the argument is missing.
         */
        @JvmStatic
        fun newInstance(uri: MlnUri, playFirstVideoOverride: Boolean): VideoStreamFragment {
            val f = VideoStreamFragment()
            val args: Bundle = SubcategoryBaseFragment.createArguments(uri) ?: Bundle()
            args.putSerializable(EXTRA_TARGET_URI, uri)
            args.putBoolean(EXTRA_PLAY_FIRST_VIDEO_OVERRIDE, playFirstVideoOverride)
            f.arguments = args
            return f
        }
    }

    // Observes the view lifecycle between onActivityCreated and onDestroyView, and places stream
    // ads into the list after each data update.
    private val viewStateInjector = ViewStateInjector()
    private lateinit var streamAdMediator: AdMediator<AdResponse.Stream>
    private lateinit var videoAdMediator: AdMediator<AdResponse.Video>
    private var adPlacer: AdPlacer? = null
    // Pre-roll VAST tag held when the ad response arrives before the adapter has any items; the
    // next setPlayerContainer call hands it to the cell being attached and clears it.
    private var vastUri: Uri? = null

    private lateinit var streamAdapter: StreamDataListAdapter
    private var playFirstVideoOverride: Boolean = false
    private var currView: VideoViewHolder? = null
    // Adapter position of the row that owns the player; -1 means none is chosen yet, which makes
    // resume() defer through resumePending.
    private var currIndex = -1
    private var playerContainer: PlayerContainer? = null
    private var fullscreenFrag: FullscreenVideoFragment? = null
    // Set when state is saved or the fragment stops, and cleared in onResume; returnToStream and
    // onConfigurationChanged do nothing while it is true.
    private var stopped = false
    // Re-entry guard so one onConfigurationChanged finishes before another is handled.
    private var configuring = false
    // Last orientation acted on, so repeated configuration changes in the same orientation do not
    // relaunch or close fullscreen again.
    private var currOrientation = Configuration.ORIENTATION_PORTRAIT
    // True when resume() ran before any currIndex existed; updateRefreshableData retries the
    // resume once data arrives.
    private var resumePending = false
    // True when a push-topic row sits at adapter position 0, shifting every video down by one;
    // skip buttons, the pre-roll target and the first-load index all account for it.
    private var hasSubscription = false

    // Each real change forces onCreateOptionsMenu to run again, so the fullscreen menu entry
    // appears or disappears with this flag.
    private var canFullscreen: Boolean by Delegates.observable(true) { _, old, new ->
        if (old != new) activity?.invalidateOptionsMenu()
    }

    private fun Context.getFullscreenManager(): FullscreenManagerService? =
            FullscreenManagerService.Util.getService(this)

    override fun isRotationAllowed(): Boolean {
        return ROTATION_ALLOWED
    }

    private var firstContentLoad = true
    private lateinit var uri: MlnUri
    private var withAudio = true

    // Fires on every layout of the list until the row at currIndex is bound as a VideoViewHolder,
    // then stops the player, attaches it to that row and unregisters itself. The early return
    // keeps the listener registered while the index is out of range or no children exist yet.
    private val layoutChangeListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
        if (currIndex < 0 || currIndex >= streamAdapter.itemCount || refreshableView.childCount <= 0) return@OnLayoutChangeListener
        val vh = getVH(currIndex)
        if (vh != null && vh is VideoViewHolder) {
            getPlayerContainer().player.playWhenReady = false
            setPlayerContainer(currIndex, vh)
            removeLayoutChangeListener()
        }
    }

    private fun removeLayoutChangeListener() {
        refreshableView.removeOnLayoutChangeListener(layoutChangeListener)
    }

    private fun getVH(adapterPosition: Int): RecyclerView.ViewHolder? {
        return refreshableView.findViewHolderForAdapterPosition(adapterPosition)
    }

    // Nothing happens unless the fragment is active and has a context, so a detached fragment
    // never creates or moves a player.
    private fun setPlayerContainer(newIndex: Int, newViewHolder: VideoViewHolder) {
        if (!isActiveFragment(this@VideoStreamFragment) || context == null) {
            return
        }

        if (playerContainer == null && context != null) {
            playerContainer = PlayerContainer.buildContainer(requireContext())
        }
        // The override only affects the first attach after the fragment is created, because it is
        // cleared right away.
        var doPlay = autoPlay || playFirstVideoOverride
        playFirstVideoOverride = false

        // Attaching again to the same index leaves the current holder's playback alone; only a
        // real move pauses and detaches the old row.
        if (newIndex != currIndex) {
            currView?.pauseMedia()
            currView?.removePlayer()
        }
        // A pending pre-roll goes to the presenter of whichever cell is being attached, and
        // clearing it means it is used once.
        vastUri?.let {
            (streamAdapter.getCell(newIndex).presenter as? VideoPresenter)?.setVastTag(it)
            vastUri = null
        }
        newViewHolder.setPlayerContainer(getPlayerContainer(), doPlay, withAudio)
        currIndex = newIndex
        currView = newViewHolder
        // In fullscreen, the skip buttons and the fullscreen content follow the newly attached
        // row, which is how next() and previous() update it.
        if (fullscreenFrag != null) {
            configureSkipButtons()
            updateFullscreenFrag()
        }
    }

    // Converts currIndex to a video-only index by subtracting the subscription row. Example: with
    // a subscription row, currIndex 1 gives index 0, so previous is disabled; with itemCount 5,
    // index 0 < 4 enables next.
    private fun configureSkipButtons() {
        val index = currIndex - ( (if(hasSubscription) 1 else 0))
        if (index > 0) {
            fullscreenFrag?.enablePrev()
        } else {
            fullscreenFrag?.disablePrev()
        }

        if (index < streamAdapter.itemCount - 1) {
            fullscreenFrag?.enableNext()
        } else {
            fullscreenFrag?.disableNext()
        }
    }

    // Without a FullscreenManagerService there is no fullscreen and no fragment is built.
    // Otherwise fullscreen UI flags and rotation sensors turn on, and any existing fragment is
    // reused. A portrait launch from the menu also passes the current video's size and gets
    // VIDEO_TAG; a landscape launch gets FULLSCREEN_TAG. backPressed reads that tag back to decide
    // how returnToStream restores the list.
    private fun buildFullscreenFrag(forLandscape: Boolean) {
        val fsManager = context?.getFullscreenManager()
        if (fsManager == null) {
            Timber.w("unable to obtain a FullscreenManager. will not fullscreen")
            return
        }

        setFullscreen(fsManager, true)
        if (fullscreenFrag == null) {
            fullscreenFrag = FullscreenVideoFragment()
        }

        fullscreenFrag?.let {
            if (!forLandscape) {
                it.setPlayerSize(this@VideoStreamFragment.videoHeight, this@VideoStreamFragment.videoWidth)
                it.setTAG(PlayerActivity.VIDEO_TAG)
            } else {
                it.setTAG(PlayerActivity.FULLSCREEN_TAG)
            }
            it.setTitle(videoTitle)
            it.setPlayer(getPlayerContainer())
            it.setShareData(this@VideoStreamFragment.shareData)
        }
    }

    // Restarts playback on the current row and copies its title, player, share data and ad views
    // into the fullscreen fragment, so it shows the row just attached.
    private fun updateFullscreenFrag() {
        currView?.playMedia()
        fullscreenFrag?.setTitle(videoTitle)
        fullscreenFrag?.setPlayer(getPlayerContainer())
        fullscreenFrag?.setShareData(shareData)
        currView?.let {
            fullscreenFrag?.setAdViewBits(it.adViewBits)
        }
    }

    // Entering fullscreen starts playback and hands orientation to the rotation sensors; leaving
    // clears the fullscreen flags and holds portrait until the user rotates again.
    private fun setFullscreen(fsManager: FullscreenManagerService, enabled: Boolean) {
        if (enabled) {
            currView?.playMedia()
            fsManager.setFullscreenUiFlags(subcategoryId, true)
            fsManager.useRotationSensors(subcategoryId)
        } else {
            fsManager.setFullscreenUiFlags(subcategoryId, false)
            fsManager.forcePortraitTillRotate(subcategoryId)
        }
    }

    // Read from the ExoUtils playback preference each time; false whenever there is no context.
    val autoPlay: Boolean
        get() = if (context != null) ExoUtils.getAutoPlay(requireContext()) else false

    // Refuses while inactive, stopped or without a manager, so no back-stack pop happens after
    // state is saved.
    fun returnToStream(fragTag: String) {
        val fsManager = context?.getFullscreenManager()
        if (!isActiveFragment(this) || stopped || fsManager == null) {
            Timber.d("unable to return to stream: isActiveFragment()=" + isActiveFragment(this) + ": stopped=" + stopped)
            return
        }

        Timber.e("setting fullscreen false in returnToStream()")
        setFullscreen(fsManager, false)

        // Leaving landscape fullscreen while the activity is still not in portrait jumps the list
        // back to currIndex, so the stream shows the video that was playing.
        if (fragTag == PlayerActivity.FULLSCREEN_TAG) {
            val isPortrait = activity
                    ?.resources
                    ?.configuration?.orientation == Configuration.ORIENTATION_PORTRAIT
            if (!isPortrait) {
                scrollToPosition(currIndex, false)
            }
        }

        // Pops the fullscreen fragment at once, detaches its ad views and drops the reference
        // before playback resumes inline.
        activity?.supportFragmentManager?.popBackStackImmediate()
        fullscreenFrag?.removeAdViewBits()
        fullscreenFrag = null
        resumeMedia()
    }

    // These getters read the current row; without one, share data and title are null and the sizes
    // are 0.
    val shareData: Shareable.Share?
        get() = currView?.shareData

    val videoTitle: String?
        get() = currView?.title

    val videoHeight: Int
        get() = currView?.videoHeight ?: 0

    val videoWidth: Int
        get() = currView?.videoWidth ?: 0

    // Builds the container lazily, adding the wake-screen listener and eventListener once per
    // container; auto-play is enabled only while the fragment is active. Callers need a context or
    // an existing container, otherwise the final !! throws.
    fun getPlayerContainer(): PlayerContainer {
        if (playerContainer == null && context != null) {
            playerContainer = PlayerContainer.buildContainer(requireContext())
                    ?.also { it.player?.addListener(
                            FullscreenManagerService.Util.getWakeScreenOnPlayListener(requireContext(), subcategoryId)
                    ) }

            if (isActiveFragment(this)) playerContainer!!.autoPlay = autoPlay
            else playerContainer!!.autoPlay = false
            playerContainer!!.addListener(eventListener)
        }
        return playerContainer!!
    }

    fun pauseMedia() {
        currView?.pauseMedia()
    }

    // Requires an active fragment, a context and an existing container; it never builds one.
    fun resumeMedia() {

        if (!isActiveFragment(this) || playerContainer == null || context == null) {
            Timber.w("playerContainer is null in resume media")
            return
        }

        // After a rebind, currView may be null while currIndex is valid, so the holder is looked
        // up again and kept only if it is a video row.
        if (currView == null) {
            val count = getAdapterItemCount(refreshableView)
            if (currIndex >= 0 && currIndex < count) {
                getVH(currIndex).let {
                    if (it is VideoViewHolder) {
                        currView = it
                    }
                }
            }
        }

        // The container's current playing state is passed along, so the row continues in the state
        // the player is already in.
        currView?.resumeMedia(getPlayerContainer(), getPlayerContainer().playing())
        if (fullscreenFrag != null) {
            updateFullscreenFrag()
        }
    }

    // Out-of-range indices are logged and ignored. The smooth scroller spends 200 / densityDpi ms
    // per pixel; at 400 dpi that is 0.5 ms per pixel. Returning boxStart - viewStart aligns the
    // item's top with the list's top whatever the snap preference.
    private fun scrollToPosition(index: Int, smoothScroll: Boolean = true) {
        val valid = index >= 0 && index < streamAdapter.itemCount
        if (!valid) {
            Timber.d("VideoStream: scrollToPosition(index=$index) -> index $index is invalid")
            return
        }

        if (smoothScroll) {
            val smoothScroller = object : LinearSmoothScroller(refreshableView.context) {
                override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                    return 200f / displayMetrics.densityDpi.toFloat()
                }

                override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
                    return boxStart - viewStart
                }
            }

            smoothScroller.targetPosition = index
            refreshableView.layoutManager?.startSmoothScroll(smoothScroller)
        } else {
            refreshableView.layoutManager?.scrollToPosition(index)
        }
    }

    // Jumps without animation; the idle scroll listener then attaches the player to the new row.
    fun previous() {
        val prevIndex = currIndex - 1
        if (prevIndex >= 0) {
            scrollToPosition(prevIndex, false)
        }
    }

    // At the last item there is nothing to advance to, so the screen is allowed to turn off.
    fun next() {
        if (currIndex + 1 < streamAdapter.itemCount) {
            scrollToPosition(currIndex + 1, false)
        } else {
            requireContext().getFullscreenManager()?.keepScreenOn(subcategoryId, false)
        }
    }

    // Back is consumed only while a fullscreen fragment exists, and that fragment's tag chooses
    // how returnToStream restores the list.
    override fun backPressed(): Boolean {
        if (fullscreenFrag != null) {
            returnToStream(fullscreenFrag?.getTAG()!!)
            return true
        }
        return false
    }

    // The fragment is added to R.id.container under a tag that is also its back-stack name.
    // executePendingTransactions runs before configureSkipButtons, so the fragment is attached
    // before its buttons are changed.
    private fun launchFullscreen(forLandscape: Boolean) {
        buildFullscreenFrag(forLandscape)

        activity?.apply {
            val tag = if (forLandscape) PlayerActivity.FULLSCREEN_TAG else PlayerActivity.VIDEO_TAG
            currView?.let {
                it.hideController()

                fullscreenFrag?.setAdViewBits(it.adViewBits)
            }
            fullscreenFrag?.let {
                supportFragmentManager.beginTransaction()
                        .add(R.id.container, it, tag)
                        .addToBackStack(tag)
                        .commit()
            }

            supportFragmentManager.executePendingTransactions()
            configureSkipButtons()
        }
    }

    override fun getSubcatType(): SubcategoryType {
        return subcategory?.subcategoryType ?: SubcategoryType.UNKNOWN
    }

    override fun getLoggingTag(): String {
        return TAG
    }

    // Sets up the list decorations, the adapter with subscription, video and stream-ad cells, the
    // scroll-driven player attachment and the ad mediators for this subcategory.
    override fun setupRefreshableView(view: RecyclerView) {
        val vPadding = resources.getDimension(R.dimen.gallery_stream_vertical_padding)
        view.addItemDecoration(MarginItemDecoration(
                MarginItemDecoration.Spec.newSpec(0f),
                MarginItemDecoration.Spec.newSpec(vPadding)))
        val dividerInset = resources.getDimension(R.dimen.gallery_divider_inset).toInt()
        val dividerHeight = resources.getDimension(R.dimen.stream_divider_height).toInt()
        view.addItemDecoration(DividerDecoration(
                ColorDrawable(Color.parseColor(CATEGORY_BACKGROUND)),
                dividerHeight,
                dividerInset))

        val cells = StreamExtensionBuilder()
                .subscriptionCell(true)
                .videoCell()
                .streamAds(true)
                .createExtensions()

        val tinter = StreamTintHook(MobileLocalNews.getAppThemeTinter().color)
        streamAdapter = StreamDataListAdapter(cells)
        streamAdapter.addHook(tinter)

        refreshableView.isNestedScrollingEnabled = false
        refreshableView.adapter = streamAdapter
        refreshableView.layoutManager = LinearLayoutManager(context)


        // draw a list divider between each item
        val itemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        val dividerDrawable = ContextCompat.getDrawable(requireContext(),
                R.drawable.dark_list_divider)
        itemDecoration.setDrawable(dividerDrawable!!)
        refreshableView.addItemDecoration(itemDecoration)


        // Any scroll movement calls cancelNext on the container.
        refreshableView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                playerContainer?.cancelNext()
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                val rv = refreshableView
                val rvManager = rv.layoutManager as LinearLayoutManager

                val rvRect = Rect()
                // Player selection waits until scrolling settles. Completely visible rows are
                // preferred; when none is fully visible the first position is NO_POSITION, and the
                // partly visible range is used instead.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    var visibleRange = rvManager.findFirstCompletelyVisibleItemPosition()..rvManager.findLastCompletelyVisibleItemPosition()
                    run {
                        // do we have full view?
                        if (visibleRange.first != RecyclerView.NO_POSITION) return@run

                        // if not, we want to the most visible view (only count VideoViewHolder)
                        visibleRange = rvManager.findFirstVisibleItemPosition()..rvManager.findLastVisibleItemPosition()
                    }

                    // Only video rows compete, each scored by the fraction of its height on
                    // screen. Example: 450 of 600 px gives 0.75, which beats a row at 0.4. Because
                    // the comparison is strict, among fully visible rows the first one wins.
                    var mostVisible = RecyclerView.NO_POSITION
                    var allVisible = 0f
                    rangeStart@ for (i in visibleRange.first..visibleRange.last) {
                        if (i == RecyclerView.NO_POSITION) break
                        val child = rvManager.findViewByPosition(i) ?: continue
                        val isVisibleVideo = getVH(i) is VideoViewHolder
                        if (isVisibleVideo) {
                            child.getGlobalVisibleRect(rvRect)
                            val partial = rvRect.height() / child.height.toFloat()
                            if (partial > allVisible) {
                                mostVisible = i
                                allVisible = partial
                            }
                        }

                        if (i == visibleRange.last) break@rangeStart
                    }
                    Timber.d("playable index for ${subcategory.name} is $mostVisible")
                    // A video row gets the player. If the holder found is no longer a video row,
                    // the list moves one item further, forward when the position is past currIndex
                    // and backward otherwise.
                    if (mostVisible != RecyclerView.NO_POSITION) {
                        val vh = getVH(mostVisible)
                        if (vh is VideoViewHolder) {
                            setPlayerContainer(mostVisible, vh)
                        } else if (mostVisible > currIndex) {
                            currIndex = mostVisible
                            scrollToPosition(currIndex + 1, false)
                        } else {
                            currIndex = mostVisible
                            scrollToPosition(currIndex - 1, false)
                        }
                    }
                }
            }
        })

        // Video ads are sized to the screen width at a 7:11 ratio using integer maths; 1080 px
        // wide gives 1080 * 7 / 11 = 687. The stream mediator uses the subcategory targeting
        // unchanged.
        MobileLocalNews.getAdModule().apply {
            val size = Resources.getSystem().displayMetrics.widthPixels.let {
                AdTargeting.Size(it, it * 7 / 11)
            }
            val targeting = AdTargeting.fromSubcategory(
                    subcategory,
                    MobileLocalNews.getDetectedLocation()
            )
            streamAdMediator = manager.createStreamMediator(ContextId.CATEGORY, targeting)
            videoAdMediator = manager.createVideoMediator(ContextId.MEDIA, targeting.copy(size = size))
            adPlacer = AdPlacer.create(config, ContextId.CATEGORY)
        }
    }

    // Keeps only non-null articles that have video media, then finds the first one the uri's
    // article filter accepts, or 0 when there is no filter or no match.
    override fun updateRefreshableData(data: List<Article>) {
        val dataList = data
                .asSequence()
                .filterNotNull()
                .filter { it.hasVideoMedia() }
                .toMutableList()
        val index = uri.articleFilter?.let {f -> dataList.withIndex().firstOrNull { f.call(it.value) }?.index } ?: 0
        // Rotates the list so the matched article comes first. Example: five videos with a match
        // at 2 gives the order 2, 3, 4, 0, 1.
        val reordered = ArrayList<Article>()
        for (i in index until dataList.size) {
            reordered.add(dataList[i])
        }
        for (i in 0 until index) {
            reordered.add(dataList[i])
        }

        val videos = reordered.map {a -> VideoData.newInstance(a, subcategory) }.toMutableList<StreamData>()
        // An error appears only when articles came in but none had video; empty input still takes
        // the normal path with an empty list.
        if (videos.isEmpty() && data.isNotEmpty()) {
            canFullscreen = false
            setError(EmptiableListContainer.ErrorType.CONTENT, true)
        } else {
            val pushModule = MobileLocalNews.getPushModule()
            val topicManager = pushModule.pushManager.topicManager
            val channelId = subcategory.pushInfo?.channelId
            // The subscription row is prepended only for a subscribable channel that has a
            // subscription with a channel; hasSubscription is left unchanged when the channel is
            // subscribable but that lookup yields null.
            if (PushModule.channelIsSubscribable(pushModule, channelId)) {
                topicManager.getSubscription(channelId)?.channel?.let {
                    videos.add(0, PushTopicData.newInstance(it))
                    hasSubscription = true
                }
            } else {
                hasSubscription = false
            }
            canFullscreen = true
        }

        // Removing before adding keeps a single registration, so each data update makes one attach
        // attempt.
        refreshableView.run {
            removeOnLayoutChangeListener(layoutChangeListener)
            addOnLayoutChangeListener(layoutChangeListener)
        }

        streamAdapter.setData(videos)
        streamAdapter.notifyDataSetChanged()
        // Stream ads are injected only after the adapter holds the new data, and only once
        // setupRefreshableView has created a placer.
        adPlacer?.let {
            viewStateInjector.inject(streamAdMediator, refreshableView, it)
        }

        // Runs once per fragment. Because reordered begins with the first matching article, the
        // lookup yields 0 whenever a match exists. With a subscription row the first video sits at
        // 1, and no scroll is made.
        if (firstContentLoad) {
            firstContentLoad = false
            val articleFilter = uri.articleFilter
            val filteredArticle = articleFilter?.let { f ->
                reordered.firstOrNull { f.call(it) }
            }
            currIndex = filteredArticle?.let { fa -> reordered.withIndex().firstOrNull { it.value == fa }?.index } ?: 0
            if (hasSubscription)
                currIndex = 1
            else
                refreshableView.scrollToPosition(currIndex)
        }

        // Completes a resume that arrived before any data, now that currIndex is set.
        if (resumePending) {
            resumePending = false
            preparePlayerAttach()
            resume()
        }

        // A new pre-roll is requested after every data update.
        requestVideoAd()
    }

    // Results are handled on the main thread. The tag goes to the first video cell (position 1
    // when a subscription row exists) if items exist, and is otherwise held in vastUri.
    // NoSuchElementException is logged as no fill, other errors as warnings, and neither reaches
    // subscribe.
    private fun requestVideoAd() {
        videoAdMediator.request(requireContext())
                .toSingle()
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    Timber.i("Obtained pre-roll response")
                    if (streamAdapter.itemCount > 0) {
                        val index = if (hasSubscription) 1 else 0
                        (streamAdapter.getCell(index).presenter as? VideoPresenter)?.setVastTag(it.vastTagUri)
                    } else {
                        vastUri = it.vastTagUri
                    }
                }
                .onErrorReturn {
                    if (it is NoSuchElementException) {
                        Timber.v("No Ad fill found for pre-roll")
                    } else {
                        Timber.w(it, "Error when attempting to request pre-roll")
                    }
                }
                .subscribe()
    }

    // Marks the fragment as stopped, so no fullscreen transaction is started once state is saved,
    // which the fragment manager rejects.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        stopped = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        currView = null
        setHasOptionsMenu(true)
        uri = arguments?.getSerializable(EXTRA_TARGET_URI) as MlnUri
        playFirstVideoOverride = arguments?.getBoolean(EXTRA_PLAY_FIRST_VIDEO_OVERRIDE) ?: false
    }

    // Binds the ad injector to the view lifecycle; onDestroyView removes it.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewLifecycleOwner.lifecycle.addObserver(viewStateInjector)
    }

    // The container is built again here because onStop destroys it. The wake-screen listener,
    // eventListener and auto-play setting are reapplied, and fullscreen flags are restored to
    // match whether a fullscreen fragment still exists.
    override fun onResume() {
        super.onResume()
        stopped = false
        context ?: let {
            Timber.w("trying to resume VideoStreamFragment with no context. returning.")
            return
        }

        if (playerContainer == null)
            playerContainer = PlayerContainer.buildContainer(requireContext())

        playerContainer?.player?.addListener(
                FullscreenManagerService.Util.getWakeScreenOnPlayListener(requireContext(), subcategoryId)
        )
        preparePlayerAttach()
        playerContainer!!.autoPlay = autoPlay
        playerContainer!!.addListener(eventListener)
        context?.getFullscreenManager()?.let {
            setFullscreen(it, fullscreenFrag != null)
        }
        resume()
    }

    // Stops pending attachment and playback while the fragment is not in the foreground.
    override fun onPause() {
        super.onPause()
        removeLayoutChangeListener()
        pauseMedia()
        playerContainer?.cancelNext()
    }

    // The container is released on every stop, so currView may still point at a row whose player
    // is gone until onResume attaches a new one.
    override fun onStop() {
        super.onStop()
        playerContainer?.destroy()
        playerContainer = null
        stopped = true
        if (refreshableView != null) {
            removeLayoutChangeListener()
        }
    }

    // Removes the screen-on flag, listeners and player so nothing keeps references to the
    // destroyed list.
    override fun onDestroyView() {
        super.onDestroyView()
        viewLifecycleOwner.lifecycle.removeObserver(viewStateInjector)
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        refreshableView.clearOnScrollListeners()
        refreshableView.removeOnLayoutChangeListener(layoutChangeListener)
        playerContainer?.removeListener(eventListener)
        currView?.removePlayer()
        playerContainer?.destroy()
        playerContainer = null

    }

    // Portrait is detected only when the new config, the activity config and a display rotation of
    // 0 all agree; landscape needs both configs in landscape and a non-zero rotation.
    override fun onConfigurationChanged(newConfig: Configuration) {
        if (!isActiveFragment(this) || configuring) {
            return
        }

        if (stopped) {
            return
        }

        configuring = true
        val activityOrientation = activity?.resources
                ?.configuration?.orientation
        val defaultDisplay = (activity?.getSystemService(Context.WINDOW_SERVICE) as? WindowManager)?.defaultDisplay
        val rotatePortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && activityOrientation != null && activityOrientation == Configuration.ORIENTATION_PORTRAIT && defaultDisplay?.rotation == Surface.ROTATION_0
        if (rotatePortrait) {
            // Returning to portrait closes any fullscreen after realigning the list; this branch
            // returns early so it never launches fullscreen.
            if (currOrientation != Configuration.ORIENTATION_PORTRAIT) {
                currOrientation = Configuration.ORIENTATION_PORTRAIT
                if (fullscreenFrag != null) {
                    scrollToPosition(currIndex, false)
                    returnToStream(PlayerActivity.FULLSCREEN_TAG)
                }
                super.onConfigurationChanged(newConfig)
                configuring = false
                return
            }
        }

        val rotateLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && activityOrientation != null && activityOrientation == Configuration.ORIENTATION_LANDSCAPE && defaultDisplay?.rotation != Surface.ROTATION_0

        if (rotateLandscape) {
            // Turning to landscape first closes a menu-launched fullscreen, then opens the
            // landscape one.
            if (currOrientation != Configuration.ORIENTATION_LANDSCAPE) {
                currOrientation = Configuration.ORIENTATION_LANDSCAPE
                if (fullscreenFrag != null) {
                    returnToStream(PlayerActivity.VIDEO_TAG)
                }
                launchFullscreen(true)
            }
        }

        super.onConfigurationChanged(newConfig)
        configuring = false
    }

    // In portrait with fullscreen open, playback simply resumes. Otherwise a known index
    // reattaches the player to its row, a missing row falls back to a holder lookup, and no index
    // defers the resume until data arrives.
    private fun resume() {
        val orientationPortrait = activity?.resources?.configuration?.orientation == Configuration.ORIENTATION_PORTRAIT
        if (orientationPortrait && fullscreenFrag != null) {
            resumeMedia()
            return
        }

        if (currIndex > -1) {
            currView?.let {
                setPlayerContainer(currIndex, it)
            } ?: let {
                resumeMedia()
            }
        } else {
            resumePending = true
            Timber.w("unable to resume. Will try later: visible:" + isVisibleToUser + " currIndex:" + currIndex)
        }
    }

    // Arms the layout listener so the next layout attaches the player at currIndex, and refreshes
    // the container's auto-play setting.
    private fun preparePlayerAttach() {
        resumePending = false
        refreshableView.addOnLayoutChangeListener(layoutChangeListener)
        withAudio = true
        playerContainer?.autoPlay = autoPlay
    }

    // The fullscreen entry is shown only while canFullscreen holds, tinted white.
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (canFullscreen) {
            inflater.inflate(R.menu.video_stream_menu, menu)
            AppThemeTinter.colorizeMenu(menu, Color.WHITE)
        }
    }

    // Home finishes the activity; the fullscreen button opens fullscreen in portrait mode with
    // VIDEO_TAG.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                activity?.finish()
                return super.onOptionsItemSelected(item)
            }
            R.id.fullscreen_button -> {
                launchFullscreen(false)
                return super.onOptionsItemSelected(item)
            }
        }

        return super.onOptionsItemSelected(item)
    }

    // Without a fullscreen manager the container is destroyed. A finished video that was playing
    // inline moves to the next row when auto-play is on. A pause on an active fragment lets the
    // screen turn off again.
    private val eventListener = object : Player.EventListener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            val fsManager = context?.getFullscreenManager()
            if (fsManager == null) {
                Timber.i("destroying player in listener and returning")
                playerContainer?.destroy()
                return
            }

            if (playbackState == Player.STATE_ENDED && playWhenReady && fullscreenFrag == null) {
                if (autoPlay) {
                    next()
                }
            }


            if (!playWhenReady || !isActiveFragment(this@VideoStreamFragment)) {
                if (!playWhenReady && isActiveFragment(this@VideoStreamFragment)) {
                    fsManager.keepScreenOn(subcategoryId, false)
                }
            }
        }
    }

    // Layout inflated for the list and its container.
    @LayoutRes
    override fun getRefreshableViewLayoutId(): Int {
        return R.layout.fragment_video_stream
    }
}
