/*
 * Plays a fullscreen video chosen from a launch uri and serves as the View of
 * FullscreenVideoViewerPresenter. onCreate resolves the uri to a subcategory, builds the player
 * view and the presenter from any saved state, then fetches that subcategory's articles for the
 * presenter. onStart creates a video ad mediator sized to the player and attaches the presenter,
 * and onStop detaches it. loadVideo, unloadVideo, enablePlayingLocks, share and endView implement
 * the presenter's View interface. loadVideo builds a fresh player, may request a VAST ad, resolves
 * the url's media type and prepares the view, falling back to an ad-free source or an empty
 * prepare when a step fails.
 */
package com.obdaro.android.mln.video

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.mediation.AdMediator
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.analytics.usecases.CustomEventDataMapper
import com.obdaro.android.mln.analytics.usecases.TrackEventUseCase
import com.obdaro.android.mln.app.ui.stream.video.DefaultVideoAdsListener
import com.obdaro.android.mln.application.CrossSubscribableActivity
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.articles.FeedPathProviders
import com.obdaro.android.mln.categoryviewer.FullscreenManager
import com.obdaro.android.mln.content.navigation.MlnUriIntents
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.android.mln.session.comscore.ComscoreEventRecorder
import com.obdaro.android.mln.video.FullscreenVideoViewerPresenter.Video
import com.obdaro.android.mln.views.VideoPlayerView
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.ContentRetriever
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.impl.MediaItem
import com.obdaro.mlndata.content.impl.Shareable
import com.obdaro.mlndata.content.uri.MlnUri
import com.obdaro.mlndata.content.uri.MlnUris
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.ixrotor.android.mln.content.articleFilter
import com.ixrotor.android.mln.kotlin.extensions.findDrawable
import java.io.IOException
import kotlin.jvm.JvmStatic
import org.threeten.bp.ZonedDateTime
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import timber.log.Timber

/**
 * Besides the presenter View, it receives the player view's control clicks and controller show and
 * hide events.
 */
class FullscreenVideoViewerActivity :
        CrossSubscribableActivity(),
        FullscreenVideoViewerPresenter.View,
        VideoPlayerView.OnControlClick,
        VideoPlayerView.ControllerVisibilityListener {

    private lateinit var playerView: VideoPlayerView
    private lateinit var fullscreenManager: FullscreenManager
    /**
     * Set only when the uri resolves to a subcategory; its articleFilter chooses which loaded
     * article the presenter starts on.
     */
    private lateinit var launchingUri: MlnUri
    /**
     * The first subcategory the launch uri resolves to; it drives ad targeting and the content
     * feed, and its name and its parent's name label the analytics events.
     */
    private lateinit var subcategory: Subcategory
    private lateinit var presenter: FullscreenVideoViewerPresenter
    /**
     * One meter is shared by every player and media source built in this activity.
     */
    private lateinit var bandwidthMeter: DefaultBandwidthMeter
    /**
     * Rebuilt on every onStart before the presenter is attached; loadVideo reads it only when ads
     * are requested.
     */
    private lateinit var mediator: AdMediator<AdResponse.Video>

    private lateinit var audioFocusDispatcher: AudioFocusDispatcher
    /**
     * Replaced each time a media type resolves; released and cleared in onDestroy.
     */
    private var mediaSourceObject: ExoUtils.MediaSourceObject? = null
    /**
     * Restored from the saved bundle, so the media view event is sent once even when the activity
     * is recreated.
     */
    private var hasSentMediaViewEvent: Boolean = false

    /**
     * Holds the media type lookup for the current video; loadVideo cancels the old one before
     * starting the next load.
     */
    private var mediaTypeSubscription: Subscription? = null
    private var vastSubscription: Subscription? = null
    private var contentSubscription: Subscription? = null

    /**
     * Belongs to the current player and is swapped out on each loadVideo call.
     */
    private var comscoreEventListener: ComscoreEventRecorder.ComscoreEventListener? = null

    /** Player event handling to manage screen lock behavior across states. */
    private val wakeWatchers: Player.EventListener = object : Player.EventListener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            // The screen stays on only while playback is requested and ready; a paused ready
            // player or a buffering one lets it sleep.
            playerView.setKeepScreenOn(playWhenReady && playbackState == Player.STATE_READY)
            // Mirrors the view's flag into the fullscreen manager under the root key.
            fullscreenManager.keepScreenOn(FSM_ROOT, playerView.keepScreenOn)

            when (playbackState) {
                Player.STATE_READY -> {
                    playerView.setTimeoutMs(4000)
                    // Each time the player becomes ready, the presenter learns whether playback is
                    // requested.
                    presenter.isPlaying = playWhenReady
                }
                Player.STATE_ENDED -> {
                    // With the controller then shown, the controls appear when the video ends.
                    playerView.setTimeoutMs(0) // force timeout to 0
                    playerView.showController()
                }
            }
        }

        override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
            // Reports true once the player is not playing an ad; with no player, null == false is
            // false, so false is sent.
            presenter.updateHasShownAd(playerView.player?.isPlayingAd == false)
        }
    }

    /**
     * Tapping an ad brings up the controls and skipping one hides them; other ad events are
     * ignored.
     */
    private val adEventListener: AdEvent.AdEventListener = AdEvent.AdEventListener { event ->
        when (event.type) {
            AdEvent.AdEventType.TAPPED -> playerView.showController()
            AdEvent.AdEventType.SKIPPED -> playerView.hideController()
            else -> { // nop
            }
        }
    }

    companion object {
        /** Constant that contains the uri the activity should resolve and display. */
        private const val EXTRA_TARGET_URL = "FullscreenVideoViewerActivity.EXTRA_TARGET_URL"
        /**
         * The single key this activity uses for every fullscreen manager call.
         */
        private const val FSM_ROOT = "root_activity"

        /**
         * Keys for the state saved in onSaveInstanceState and read back in onCreate.
         */
        private const val SS_HAS_SHOWN_AD = "SS_HAS_SHOWN_AD"
        private const val SS_CURRENT_VIDEO = "SS_CURRENT_VIDEO"
        private const val SS_HAS_SENT_MEDIA_OPEN = "SS_HAS_SENT_MEDIA_OPEN"

        /**
         * Creates a new intent that will start the fullscreen player with the given content picked by
         * the uri.
         *
         * @param uri the target uri to launch
         * @return a new already filled intent to launch [FullscreenVideoViewerActivity]
         */
        @JvmStatic
        fun newIntent(context: Context, uri: MlnUri): Intent =
                Intent(context, FullscreenVideoViewerActivity::class.java).apply {
                    // getUri reads this extra back as a serializable MlnUri.
                    putExtra(EXTRA_TARGET_URL, uri)
                }

        /**
         * Yields null when the extra is missing or not an MlnUri, and setContentFromUri then
         * finishes the activity.
         */
        private fun getUri(intent: Intent): MlnUri? =
                intent.getSerializableExtra(EXTRA_TARGET_URL) as? MlnUri
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isFinishing || isExpiring()) return // DO NOT DO THINGS BELOW THIS LINE IF FINISHING

        val content: ContentRetriever = MobileLocalNews.getContentRetriever()
        // May call finish when the uri does not resolve, hence the second check below.
        setContentFromUri(content, getUri(intent))

        if (isFinishing) return

        bandwidthMeter = DefaultBandwidthMeter.Builder(this).build()
        fullscreenManager = FullscreenManager(this).apply {
            // Resets the root entry and turns on fullscreen UI flags before the layout is set.
            reset(FSM_ROOT, false)
            setFullscreenUiFlags(FSM_ROOT, true)
        }

        audioFocusDispatcher = AudioFocusDispatcher(this)
        setContentView(R.layout.activity_fullscreen_video_viewer)
        playerView = findViewById(R.id.player_view)
        playerView.setSpinnerColor(MobileLocalNews.getAppThemeTinter().tintFilter())
        playerView.setExitDrawable(applicationContext.findDrawable(R.drawable.ic_close_white))
        // Player controls go through the audio focus dispatcher; onDestroy clears this before
        // releasing it.
        playerView.setControlDispatcher(audioFocusDispatcher)
        playerView.setControllerVisibilityListener(this)

        // On a fresh start there is no bundle, so the ad flag and the sent flag are false and no
        // video is restored.
        val hasShownAd: Boolean = savedInstanceState?.getBoolean(SS_HAS_SHOWN_AD) ?: false
        val currentVideo: Video? = savedInstanceState?.getSerializable(SS_CURRENT_VIDEO) as? Video
        hasSentMediaViewEvent = savedInstanceState?.getBoolean(SS_HAS_SENT_MEDIA_OPEN) ?: false

        presenter = FullscreenVideoViewerPresenter(hasShownAd = hasShownAd, initialVideo = currentVideo)

        // Started last, after the presenter exists, because onContentFound passes the articles
        // straight to it.
        resolveContent(content)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Subscriptions are cancelled before the source is released, so no pending callback can
        // assign a new source after release.
        try {
            mediaTypeSubscription?.unsubscribe()
            mediaTypeSubscription = null
            vastSubscription?.unsubscribe()
            vastSubscription = null
            contentSubscription?.unsubscribe()
            contentSubscription = null
            mediaSourceObject?.release()
            mediaSourceObject = null

            fullscreenManager.clear()
            playerView.setControlDispatcher(null)
            audioFocusDispatcher.release()
            playerView.destroy(true)
        } catch (e: Throwable) {
            // ignore
        }
    }

    override fun onStart() {
        super.onStart()

        // The size is the player's measured width and height, which are 0 by 0 if the view has not
        // been measured yet.
        val targeting = AdTargeting.fromSubcategory(subcategory, MobileLocalNews.getDetectedLocation())
                .copy(size = AdTargeting.Size(playerView.measuredWidth, playerView.measuredHeight))
        mediator = MobileLocalNews.getAdModule().manager.createVideoMediator(ContextId.MEDIA, targeting)

        fullscreenManager.restart()
        // Attached last, once the mediator and fullscreen manager are ready.
        presenter.attach(this)
    }

    override fun onStop() {
        super.onStop()

        presenter.detach()
        // Any ad overlay is removed when the activity leaves the screen.
        playerView.adViewBits.clearOverlay()
        fullscreenManager.stop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the same three values that onCreate reads back.
        outState.putBoolean(SS_HAS_SHOWN_AD, presenter.hasShownAd)
        outState.putSerializable(SS_CURRENT_VIDEO, presenter.currentVideo)
        outState.putBoolean(SS_HAS_SENT_MEDIA_OPEN, hasSentMediaViewEvent)
        super.onSaveInstanceState(outState)
    }

    private fun setContentFromUri(content: ContentRetriever, uri: MlnUri?) {
        // A null uri skips the lookup, and only the first matching subcategory is used.
        val subList: Iterable<Subcategory>? = if (uri != null) MlnUris.getSubcategory(content, uri) else null
        val sub: Subcategory? = subList?.firstOrNull()

        if (uri != null && sub != null) {
            launchingUri = uri
            subcategory = sub
        } else {
            // On a null uri or no subcategory the activity logs and finishes, leaving launchingUri
            // and subcategory unassigned.
            Timber.w("Unable to start FullscreenVideoViewerActivity: invalid uri %s -> %s", uri, sub)
            finish()
        }
    }

    private fun onContentFound(articles: List<Article>) {
        // An article is the starting one only when the uri's filter accepts it; a null filter
        // yields false for every article.
        presenter.setContent(articles) { article -> launchingUri.articleFilter?.call(article) == true }
    }

    private fun onContentError(error: Throwable) {
        Timber.e(error, "Error while resolving content")
        finish()
    }

    private fun resolveContent(content: ContentRetriever) {
        // Cancels any earlier fetch so only one content result reaches the presenter.
        contentSubscription?.unsubscribe()
        // Articles in the augmented feed path are filtered against the current time, sorted into
        // one list and delivered on the main thread; an error finishes the activity.
        contentSubscription = content.getContent(FeedPathProviders.augment(subcategory))
                .articleFilter(ZonedDateTime.now())
                .toSortedList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onContentFound, this::onContentError)
    }

    override fun loadVideo(video: Video, withAds: Boolean) {
        // get all new player bits
        val playerBits = ExoUtils.buildPlayerBits(this, bandwidthMeter)

        playerView.hideError()
        playerView.setControlClickListener(this)
        playerView.setPlayer(playerBits.player, playerBits.trackSelector)
        playerView.addListener(wakeWatchers)
        // A missing article title shows as an empty title.
        playerView.setTitle(video.articleTitle ?: "")
        // The share control is shown only when the video has share data.
        playerView.isShareShowing = video.shareable != null
        playerView.hideSkip()

        comscoreEventListener?.let {
            // The previous Comscore listener is fed an ended, not-playing state before removal, so
            // its tracking of the old video ends before the new one starts.
            it.onPlayerStateChanged(false, Player.STATE_ENDED)
            playerView.removeListener(it)
        }
        comscoreEventListener = ComscoreEventRecorder.ComscoreEventListener(
                this,
                playerBits.player,
                ComscoreEventRecorder.ComscoreVideoData(video.videoId, video.videoTitle)
        )
        playerView.addListener(comscoreEventListener!!)

        mediaTypeSubscription?.unsubscribe()
        // With ads, the VAST request comes first and the media type lookup runs inside its success
        // or error handler.
        if (withAds) {
            vastSubscription = mediator.request(this)
                    .toSingle()
                    .subscribe({ vastTagUri: AdResponse.Video ->
                        val adListener = object : DefaultVideoAdsListener {
                            override fun onLoadError(
                                    windowIndex: Int,
                                    mediaPeriodId: MediaSource.MediaPeriodId?,
                                    loadEventInfo: LoadEventInfo,
                                    mediaLoadData: MediaLoadData,
                                    error: IOException,
                                    wasCanceled: Boolean
                            ) {
                                // Ad load errors are only logged and playback is left to continue.
                                Timber.w("Ad Load Error. " + error?.message)
                            }
                        }
                        // No VAST tag uri gives a null builder, so the source is then built
                        // without an ad.
                        val adBuilder = vastTagUri.vastTagUri?.let { ExoUtils.AdBuilder(it, playerView.adViewBits, adEventListener, adListener) }

                        // If building the ad-backed source fails, loadVideoInternal retries the
                        // same url without the ad.
                        mediaTypeSubscription = ExoUtils.resolveMediaType(video.url)
                                .subscribe({ mediaType: Int ->
                                    mediaSourceObject = ExoUtils.getMediaSourceObject(this, video.url, mediaType, bandwidthMeter, adBuilder)
                                    playerView.prepare(mediaSourceObject)
                                }, { err: Throwable? ->
                                    //something else went wrong!
                                    Timber.w(err, "Unable to get sourceObject for video: " + video.url + "  ad: " + vastTagUri.vastTagUri)
                                    // try to get it ourselves
                                    loadVideoInternal(video.url)
                                })
                    }, { aE: Throwable? ->
                        Timber.w(aE, "Unable to get vast ad.")
                        // When the ad request itself fails, the video is prepared ad-free; a
                        // failed media type lookup prepares the view with null.
                        mediaTypeSubscription = ExoUtils.resolveMediaType(video.url)
                                .subscribe({ mediaType: Int ->
                                    mediaSourceObject = ExoUtils.getMediaSourceObject(applicationContext, video.url, mediaType, bandwidthMeter)
                                    playerView.prepare(mediaSourceObject)
                                }, { err: Throwable? ->
                                    Timber.w(err, "Unable to resolve media type for video: " + video.url)
                                    playerView.prepare(null)
                                })
                    })
        } else {
            this.loadVideoInternal(video.url)
        }

        val session = MLNSession.getExistingInstance(this)

        // The parent is used as the top category name in both analytics events.
        val eventSubcat = subcategory.parent // top parent category

        // Sent at most once per activity, while the video open event below is sent on every load.
        if (!hasSentMediaViewEvent) {
            hasSentMediaViewEvent = true
            session.recordEvent(
                    session.getEventFactory().createMediaViewEvent(
                            eventSubcat.name,
                            subcategory.name,
                            video.articleTitle ?: video.videoTitle ?: video.url,
                            video.url,
                            MediaItem.MediaType.VIDEO
                    )
            )
        }

        TrackEventUseCase().invoke(
                CustomEventDataMapper.mapVideoOpenEvent(
                        video.url,
                        video.articleTitle ?: video.videoTitle,
                        eventSubcat.name,
                        subcategory.name
                )
        )
    }

    /**
     * Ad-free path: resolves the media type, builds a plain source and prepares the view, or
     * prepares with null when the lookup fails.
     */
    private fun loadVideoInternal(videoUrl: String) {
        mediaTypeSubscription = ExoUtils.resolveMediaType(videoUrl)
                .subscribe({ mediaType: Int ->
                    mediaSourceObject = ExoUtils.getMediaSourceObject(applicationContext, videoUrl, mediaType, bandwidthMeter)
                    playerView.prepare(mediaSourceObject)
                }, { err: Throwable? ->
                    Timber.w(err, "Unable to resolve media type for video: " + videoUrl)
                    playerView.prepare(null)
                })
    }

    override fun unloadVideo() {
        // Clears audio focus state and tears down the view's player; the next loadVideo builds a
        // new one.
        audioFocusDispatcher.clear()
        playerView.destroy(true)
        playerView.hideError()
    }

    override fun enablePlayingLocks(enable: Boolean) {
        // Lets the presenter set the screen lock directly, apart from the player state listener.
        fullscreenManager.keepScreenOn(FSM_ROOT, enable)
    }

    override fun endView() {
        finish()
    }

    override fun share(shareData: Shareable.Share) {
        // Opens the platform share flow for the presenter's share data.
        startActivity(MlnUriIntents.shareIntent(this, shareData))
    }

    override fun onControlClick(control: VideoPlayerView.OnControlClick.Control) {
        when (control) {
            // Share goes through the presenter; exit closes the activity and other controls are
            // ignored.
            VideoPlayerView.OnControlClick.Control.SHARE -> presenter.shareVideo()
            VideoPlayerView.OnControlClick.Control.EXIT_FULLSCREEN -> finish()
            else -> { /* nop */
            }
        }
    }

    override fun onShowController() {
        // Picks the ad layout while an ad plays, otherwise the fullscreen on-demand layout; the
        // skip control is hidden each time.
        val configuration = if (playerView.player?.isPlayingAd == true) VideoPlayerView.Configuration.AD
        else VideoPlayerView.Configuration.VOD_FULLSCREEN
        playerView.hideSkip()
        playerView.setViewConfiguration(configuration)
    }

    override fun onHideController() {
        // nop
    }

}
