/*
 * Drives one video item in an article stream. It binds an article's still image and its
 * best-suited video entry to a layout, then plays that video on a player supplied from outside
 * through a PlayerContainer. Playback starts with a pre-roll request to the ad mediator. The
 * returned ad tag, or none on failure, feeds an asynchronous media-type lookup that builds a media
 * source, which playMediaInternal prepares on the player. Player, video and click listeners decide
 * which overlays show: still image, shutter, spinner, error group and control bar. bind must run
 * before playMedia, because videoAdMediator is lateinit and assigned only in bind; unbind and
 * removePlayer clear the shared state.
 */
package com.obdaro.android.mln.features.article.views.controllers

import android.content.res.Resources
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.mediation.AdMediator
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.app.ui.stream.video.DefaultVideoAdsListener
import com.obdaro.android.mln.app.ui.stream.video.PlayerContainer
import com.obdaro.android.mln.app.ui.stream.video.interfaces.Playable
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.features.article.views.activities.ArticleStreamActivity
import com.obdaro.android.mln.session.comscore.ComscoreEventRecorder
import com.obdaro.android.mln.video.ExoUtils
import com.obdaro.android.mln.video.VideoFilter
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.impl.MediaEntry
import com.obdaro.mlndata.content.impl.MediaItem
import com.obdaro.mlndata.content.impl.Shareable
import com.obdaro.mlndata.content.util.Articles
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.ads.AdsMediaSource
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.SubtitleView
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoListener
import com.squareup.picasso.Picasso
import java.io.IOException
import java.util.Formatter
import java.util.Locale
import pl.droidsonroids.gif.GifImageView
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import timber.log.Timber

/**
 * Every view lookup below runs at construction and throws if an id is missing or has another view
 * type, so the inflated layout must contain all of these ids.
 */
class VideoController(
        nativeView: View) : NativeController(nativeView), Playable {
    private val constraintLayout: ConstraintLayout = nativeView.findViewOrThrow(R.id.constraint_layout)
    private val videoFrame: AspectRatioFrameLayout = nativeView.findViewOrThrow(R.id.video_frame)
    private val subtitleView: SubtitleView = videoFrame.findViewOrThrow(R.id.subtitle_view)
    private val shutter: View = videoFrame.findViewOrThrow(R.id.shutter)
    private val errorGroup: Group = nativeView.findViewOrThrow(R.id.error_group)
    private val errorGifView: GifImageView = nativeView.findViewOrThrow(R.id.error_gif_surface)
    private val errorFace: TextView = nativeView.findViewOrThrow(R.id.error_sad_face)
    private val errorMessage: TextView = nativeView.findViewOrThrow(R.id.error_message)
    private val controllerView: PlayerControlView = nativeView.findViewOrThrow(R.id.controller)
    /**
     * The info groups and the controller buttons are looked up inside controllerView, so they must
     * belong to the control view's layout rather than the item's root.
     */
    private val topInfoGroup: Group = controllerView.findViewOrThrow(R.id.top_info_group)
    private val bottomInfoGroup: Group = controllerView.findViewOrThrow(R.id.bottom_info_group)
    private val shareButton: ImageButton = controllerView.findViewOrThrow(R.id.share)
    private val durationView: TextView = controllerView.findViewOrThrow(R.id.duration)
    private val ccButton: ImageButton = controllerView.findViewOrThrow(R.id.closed_caption)
    private val fullscreenButton: ImageButton = controllerView.findViewOrThrow(R.id.exit_fullscreen)
    private val nextButton: ImageButton = controllerView.findViewOrThrow(R.id.next)
    private val prevButton: ImageButton = controllerView.findViewOrThrow(R.id.previous)
    private val playButton: ImageView = controllerView.findViewOrThrow(R.id.exo_play)
    private val pauseButton: ImageView = controllerView.findViewOrThrow(R.id.exo_pause)
    private val videoSpinner: ProgressBar = nativeView.findViewOrThrow(R.id.video_spinner)
    private val stillGroup: Group = nativeView.findViewOrThrow(R.id.still_group)
    private val stillView: ImageView = nativeView.findViewOrThrow(R.id.still_image)
    private val stillIcon: ImageView = nativeView.findViewOrThrow(R.id.still_play_icon)

    /**
     * Shared by every call to remainingTime: Util.getStringForTime empties formatBuilder and
     * formats into it through formatter, so the two must stay paired.
     */
    private val formatBuilder: StringBuilder = StringBuilder()
    private val formatter: Formatter = Formatter(formatBuilder, Locale.getDefault())

    /**
     * Hands ExoUtils the ad overlay, its id, the constraint layout, the video frame id and the
     * overlay's child index. The index is read once here, so it reflects the child order at
     * construction. playerEventListener toggles the overlay's visibility through this object while
     * ads play.
     */
    val adViewBits: ExoUtils.AdViewBits = ExoUtils.AdViewBits(
            nativeView.findViewOrThrow<FrameLayout>(R.id.ad_overlay),
            R.id.ad_overlay,
            constraintLayout,
            R.id.video_frame,
            constraintLayout.indexOfChild(constraintLayout.findViewOrThrow<View>(R.id.ad_overlay)),
            constraintLayout)

    /**
     * Assigned only in bind; reading it earlier, as getMediaSourceWithAds does, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var videoAdMediator: AdMediator<AdResponse.Video>
    /**
     * Each subscription is unsubscribed before a replacement is started and again in unbind, so at
     * most one media-type lookup and one ad request are tracked at a time.
     */
    private var mediaTypeSubscription: Subscription? = null
    private var adSubscription: Subscription? = null
    private var playerContainer: PlayerContainer? = null
    private var article: Article? = null
    private var subcategory: Subcategory? = null
    private var mediaEntry: MediaEntry? = null
    /**
     * Copy of mediaEntry's url taken in bind; getMediaSource resolves this value, and unbind nulls
     * it.
     */
    private var mediaSourceUrl: String? = null
    private var comscoreListener: ComscoreEventRecorder.ComscoreEventListener? = null
    private var mediaSource: MediaSource? = null
    /**
     * Result of ExoUtils.getMediaSourceObject, holding the content source and, when an ad tag was
     * given, an ad source; released and nulled in unbind.
     */
    private var mediaSourceObject: ExoUtils.MediaSourceObject? = null
    private var vastUri: Uri? = null
    /**
     * Last state applied by setActive, so repeated calls with the same value do nothing.
     */
    private var isActive: Boolean = false

    /**
     * Tints the spinner with the app theme colour and sets the starting control state: share, next
     * and previous hidden, pause shown.
     */
    init {
        this.videoSpinner.indeterminateDrawable
                .setColorFilter(PorterDuffColorFilter(MobileLocalNews.getAppThemeTinter().color, PorterDuff.Mode.SRC_IN))

        shareButton.visibility = GONE
        pauseButton.visibility = VISIBLE
        nextButton.visibility = GONE
        prevButton.visibility = GONE
        fullscreenButton.setImageResource(R.drawable.ic_fullscreen)
    }

    /**
     * Both dimensions come from the still image, not from the video frame, so they read 0 until
     * that view has been laid out.
     */
    val videoHeight: Int
        get() = stillView.height
    val videoWidth: Int
        get() = stillView.width
    val title: String?
        get() = article?.title
    /**
     * Null until bind has stored an article.
     */
    val shareData: Shareable.Share?
        get() = article?.let { Articles.getShareData(it) }

    /**
     * Stores the article and subcategory, builds an ad mediator sized to the screen width, picks
     * the video entry and loads the still. The ad height is width * 7 / 11 in integer arithmetic,
     * so a 1080 px wide screen gives 7560 / 11 = 687.
     */
    override fun bind(article: Article, subcategory: Subcategory) {
        super.bind(article, subcategory)
        this.article = article
        this.subcategory = subcategory

        configureTitle(titleView, article.title)

        // Resources.getSystem() gives the whole display's metrics, not the hosting window's.
        val videoTargeting = AdTargeting.fromSubcategory(subcategory, MobileLocalNews.getDetectedLocation())
        Resources.getSystem().displayMetrics.widthPixels.let {
            val height = it * 7 / 11
            videoAdMediator = MobileLocalNews.getAdModule().manager.createVideoMediator(ContextId.MEDIA,
                    videoTargeting.copy(size = AdTargeting.Size(it, height)))
        }

        val context = nativeView.context
        // Uses the first image media's url, or the default still string resource when the article
        // has no image.
        val imageUrl = article.getMedia(MediaItem.MediaType.IMAGE)
                .firstOrNull()?.entry?.url ?: context.getString(R.string.default_video_still)

        // When no compatible entry exists, mediaEntry and mediaSourceUrl stay null. getMediaSource
        // then goes straight to playMediaInternal, which finds no media source object and shows
        // the error views.
        mediaEntry = VideoFilter.getMostCompatibleVideoEntry(article)

        mediaSourceUrl = mediaEntry?.url

        // Picasso loads asynchronously and shows the placeholder until the image arrives.
        Picasso.get().load(imageUrl)
                .placeholder(R.drawable.image_placeholder)
                .into(stillView)
    }

    /**
     * Returns early when the state is unchanged. Deactivating calls releaseAudio on the container
     * and pauses. Activating requests the media again only when the container reports it is
     * playing. isActive is updated only after the change has been applied.
     */
    override fun setActive(shouldBeActive: Boolean) {
        super.setActive(shouldBeActive)
        if (shouldBeActive == isActive) {
            return
        }

        if (!shouldBeActive) {
            playerContainer?.releaseAudio()
            pauseMedia()
        } else {
            if (playerContainer?.playing() == true) {
                getMediaSourceWithAds(true)
            }
        }

        isActive = shouldBeActive
    }

    /**
     * removePlayer runs first to detach the player and reset the views. Then the pending ad and
     * media-type subscriptions are cancelled so their callbacks cannot build a new source. Last,
     * the media source object is released and every per-article field is nulled, so a later bind
     * starts from empty state.
     */
    override fun unbind() {
        super.unbind()
        removePlayer()

        adSubscription?.unsubscribe()
        adSubscription = null

        mediaSource = null
        mediaEntry = null

        mediaTypeSubscription?.unsubscribe()
        mediaTypeSubscription = null

        mediaSourceObject?.release()
        mediaSourceObject = null
        mediaSourceUrl = null

        vastUri = null
    }

    /**
     * In card mode, taps on both the still and the root view go to footerListener. Leaving card
     * mode clears only the root's listener; stillView keeps whichever listener was set last.
     */
    override fun setCardMode(shouldBeCard: Boolean, footerListener: View.OnClickListener) {
        if (shouldBeCard == isCardMode) {
            return
        }

        if (shouldBeCard) {
            cardModePaddingView.visibility = VISIBLE
            stillView.setOnClickListener(footerListener)
            nativeView.setOnClickListener(footerListener)
        } else if (!shouldBeCard) {
            cardModePaddingView.visibility = GONE
            nativeView.setOnClickListener(null)
        }

        isCardMode = shouldBeCard
    }

    /**
     * Attaches the shared container to this item: the texture moves into videoFrame, and the
     * event, analytics, controller, video and subtitle listeners are registered. removePlayer
     * undoes each of these registrations. The still-image click listener set near the end replaces
     * any set earlier here, so a tap hides the still and calls playMedia.
     */
    override fun setPlayerContainer(playerContainer: PlayerContainer, autoPlay: Boolean, withAudio: Boolean) {
        if (this.playerContainer == playerContainer) {
            stillView.setOnClickListener { resumeMedia(playerContainer) }
        } else {
            this.playerContainer = playerContainer
        }

        playerContainer.viewHolderAttached()
        playerContainer.setTextureParent(videoFrame)
        playerContainer.addListener(playerEventListener)

        // The analytics listener is created only when a video entry exists, built from that entry
        // and the container's player; removePlayer removes it again.
        mediaEntry?.let {
            val context = playerContainer.textureView.context
            comscoreListener = ComscoreEventRecorder.ComscoreEventListener(context, playerContainer.player,
                    ComscoreEventRecorder.ComscoreVideoData.fromMediaEntry(it))
            playerContainer.addListener(comscoreListener!!)
        }

        // adTappedListener shows or hides the controller around ads, and taps on the video texture
        // go to controllerListener.
        playerContainer.setController(controllerView, adTappedListener)
        playerContainer.textureView.setOnClickListener(controllerListener)
        playerContainer.enableAudio()
        fullscreenButton.setOnClickListener { launchFullscreen() }
        controllerView.player = playerContainer.player
        playerContainer.player.addVideoListener(videoListener)
        playerContainer.player.addTextOutput(subtitleView)

        stillView.setOnClickListener {
            showStill(false)
            playMedia()
        }

        // With autoPlay false, playback waits for a tap on the still image.
        if (autoPlay) {
            playMedia()
        }
    }

    /**
     * If the player is already set to play when ready, only the overlays are hidden. Otherwise a
     * media view event is recorded when both subcategory and url are known, with the title falling
     * back to the url. The ad request then leads on to the media source and playback.
     */
    override fun playMedia() {
        if (this.playerContainer?.player?.playWhenReady == true) {
            showController(false)
            showStill(false)
        } else {
            val subcategory = this.subcategory

            val mediaEntry = this.mediaEntry
            val url: String? = mediaEntry?.url

            if (subcategory != null && url != null) {
                recordMediaViewEvent(
                        subcategory.parent,
                        subcategory,
                        article?.title ?: url,
                        url,
                        MediaItem.MediaType.VIDEO)
            }

            showController(false)
            getMediaSourceWithAds(true)
        }
    }

    /**
     * Handles three cases. With no media source object yet, it only hides the controller. With a
     * different container, it runs the full setPlayerContainer with audio. With the same
     * container, it reattaches the controller, texture, subtitle output and CC button, then shows
     * the controller if paused or hides controller and still if playing.
     */
    override fun resumeMedia(playerContainer: PlayerContainer, autoPlay: Boolean) {
        if (mediaSourceObject == null) {
            showController(false)
        } else if (this.playerContainer != playerContainer) {
            setPlayerContainer(playerContainer, autoPlay, true)
        } else {
            this.playerContainer = playerContainer

            playerContainer.setController(controllerView, adTappedListener)
            playerContainer.setTextureParent(videoFrame)
            playerContainer.textureView.setOnClickListener(controllerListener)
            playerContainer.player.addTextOutput(subtitleView)
            configureCCButton()

            if (!playerContainer.player.playWhenReady) {
                showController(true)
            } else {
                showController(false)
                showStill(false)
            }
        }
    }

    /**
     * Only clears playWhenReady, so the player keeps its position; the still image is shown over
     * the video.
     */
    override fun pauseMedia() {
        playerContainer?.player?.playWhenReady = false

        showStill(true)
    }

    /**
     * Stops the player, detaches the video listener, surface and text output, and resets the
     * container's error flag, position and controller. It then clears this item's click listeners
     * and restores the idle look: no error, no controller, shutter and still visible. Nulling
     * playerContainer makes later listener callbacks see no player.
     */
    override fun removePlayer() {
        playerContainer?.let {
            val player = it.player
            player.stop()
            player.removeVideoListener(videoListener)
            player.clearVideoSurface()
            player.removeTextOutput(subtitleView)
            it.errored = false
            it.viewHolderDetached()

            comscoreListener?.let { listener -> it.removeListener(listener) }

            it.removeListener(playerEventListener)
            it.currentPosition = 0
            it.setController(null, null)
        }

        fullscreenButton.setOnClickListener(null)
        ccButton.setOnClickListener(null)
        controllerView.player = null
        stillView.setOnClickListener(null)
        playerContainer = null
        showError(false)
        showController(false)
        showShutter(true)
        showStill(true)
    }

    /**
     * Reacts only to AdsMediaSource.AdLoadException. It hands the player to mediaSourceObject and
     * prepares the plain content source, so the video plays without the ad. Other load errors are
     * ignored here.
     */
    private val adsListener: MediaSourceEventListener = object : DefaultVideoAdsListener {
        override fun onLoadError(windowIndex: Int,
                                 mediaPeriodId: MediaSource.MediaPeriodId?,
                                 loadEventInfo: LoadEventInfo,
                                 mediaLoadData: MediaLoadData,
                                 error: IOException,
                                 wasCanceled: Boolean) {
            if (error is AdsMediaSource.AdLoadException) {
                Timber.w("Ad Load Error: ${error.message}")

                if (mediaSourceObject != null) {
                    playerContainer?.player?.let { mediaSourceObject!!.setPlayer(it) }
                }

                val contentObject = mediaSourceObject

                if (contentObject != null && playerContainer != null && playerContainer!!.player != null) {
                    contentObject.contentSource?.let { playerContainer!!.player!!.prepare(it) }
                }
            }
        }
    }

    private fun launchFullscreen() {
        val context = nativeView.context
        if (context is ArticleStreamActivity) {
            context.launchFullscreen(false)
        }
    }

    /**
     * A single Runnable instance, so removeCallbacks in updateDuration can cancel the pending tick
     * before posting a new one.
     */
    private val updateDurationAction = Runnable { updateDuration() }
    private val playerEventListener: Player.EventListener = object : Player.EventListener {
        // The ad overlay is visible only while the player is playing an ad; the return skips the
        // line that hides it.
        override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
            val container = playerContainer
            container?.player?.takeIf { it.isPlayingAd }?.let {
                adViewBits.setOverlayVisibility(View.VISIBLE)
                return
            }
            adViewBits.setOverlayVisibility(View.GONE)
        }

        // showError runs first: it cancels pending subscriptions and hides the still, controller
        // and spinner. The cause is then logged according to the exception type.
        override fun onPlayerError(error: ExoPlaybackException) {
            showError(true)
            when (error.type) {
                ExoPlaybackException.TYPE_SOURCE -> Timber.e("TYPE_SOURCE: " + error.sourceException.message)
                ExoPlaybackException.TYPE_RENDERER -> Timber.e("TYPE_RENDERER: " + error.rendererException.message)
                ExoPlaybackException.TYPE_UNEXPECTED -> Timber.e("TYPE_UNEXPECTED: " + error.unexpectedException.message)
                ExoPlaybackException.TYPE_REMOTE -> Timber.e("TYPE_REMOTE: ${error.message}")
            }
        }

        // The spinner shows only while buffering and when no error is displayed. While playing,
        // the controller auto-hides after 4000 ms. When paused, a timeout of 0 keeps it up and it
        // is shown, though showController ignores show requests during buffering. Idle and ended
        // states also disable auto-hide.
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            showVideoSpinner(playbackState == Player.STATE_BUFFERING && errorGroup.visibility != VISIBLE)

            if (playWhenReady) {
                playButton.visibility = GONE
                pauseButton.visibility = VISIBLE
                controllerView.setShowTimeoutMs(4000)
            }

            if (!playWhenReady) {
                pauseButton.visibility = GONE
                playButton.visibility = VISIBLE
                controllerView.setShowTimeoutMs(0)
                showController(true)
            }

            if (playbackState == Player.STATE_ENDED) {
                showController(true)
            }

            if (playbackState == Player.STATE_IDLE || playbackState == Player.STATE_ENDED) {
                controllerView.setShowTimeoutMs(0)
            }
        }
    }
    /**
     * Once the first frame has rendered, the controller and shutter are hidden so the video itself
     * is visible.
     */
    private val videoListener: VideoListener = object : VideoListener {
        override fun onRenderedFirstFrame() {
            showController(false)
            showShutter(false)
        }
    }

    /**
     * The controller is shown only when a player exists and is not playing an ad. With no player,
     * null == false is false, so nothing is shown.
     */
    private val controllerListener = View.OnClickListener {
        configureCCButton()
        if (playerContainer?.player?.isPlayingAd == false) {
            showController(true)
        }
    }
    /**
     * A tap on an ad shows the controller, and skipping the ad hides it.
     */
    private val adTappedListener = object : PlayerContainer.OnAdTappedListener {
        override fun onAdTapped() = showController(true)
        override fun onAdSkipped() = showController(false)
    }

    /**
     * Cancels any pending tick and runs only while the controller is visible. It then writes the
     * remaining time and reposts, so the loop stops on its own once the controller hides. While
     * playing, the delay lands on the next whole second. At position 3300, the delay is 1000 - 300
     * = 700 ms. At position 3850 it is 150, which is under 200, so 1150. When paused or not ready,
     * the delay is 1000 ms.
     */
    private fun updateDuration() {
        durationView.removeCallbacks(updateDurationAction)
        playerContainer?.player?.takeIf { controllerView.visibility == VISIBLE }?.let {
            val position = it.currentPosition
            val delay = if (it.playWhenReady && it.playbackState == Player.STATE_READY) {
                (MILLIS_PER_SECOND - position.rem(MILLIS_PER_SECOND)).let { r ->
                    if (r < 200L) {
                        r + MILLIS_PER_SECOND
                    } else r
                }
            } else MILLIS_PER_SECOND
            durationView.text = remainingTime(it, position)
            durationView.postDelayed(updateDurationAction, delay)
        }
    }

    /**
     * Formats duration minus position into the shared builder. For example, 90000 - 30000 = 60000
     * ms gives "1:00".
     */
    private fun remainingTime(playerToTime: SimpleExoPlayer, position: Long): String = playerToTime.run {
        Util.getStringForTime(formatBuilder, formatter, duration - position)
    }


    /**
     * The CC button is shown only when the container has a caption index of 0 or more, with the
     * white icon when captions are on. The let block returns Unit, so showCC(false) runs only when
     * there is no container or no caption track. A click toggles captions and sets the icon from
     * the new state.
     */
    private fun configureCCButton() {
        playerContainer?.takeIf { it.ccIndex >= 0 }?.let {
            showCC(true)
            if (it.ccOn) {
                enableCC(true)
            }
            ccButton.setOnClickListener {
                playerContainer?.toggleCC()
                if (playerContainer?.ccOn == true) {
                    enableCC(true)
                } else {
                    enableCC(false)
                }
            }
        } ?: showCC(false)
    }

    private fun enableCC(shouldEnable: Boolean) {
        ccButton.setImageResource(if (shouldEnable) R.drawable.ic_closed_caption_white else R.drawable.ic_closed_caption_grey)
    }

    private fun showCC(shouldShow: Boolean) {
        setViewVisible(ccButton, shouldShow)
    }

    private fun showStill(shouldShow: Boolean) {
        setViewVisible(stillGroup, shouldShow)
        setViewVisible(stillView, shouldShow)
        setViewVisible(stillIcon, shouldShow)
    }

    /**
     * Hiding always goes through. Showing is ignored while buffering. Otherwise the info groups
     * are hidden during ads, the play and pause buttons follow the playing state, and the duration
     * loop starts only when the controller was not already shown.
     */
    fun showController(shouldShow: Boolean) {
        if (!shouldShow) {
            controllerView.hide()
        } else if (playerContainer?.player?.playbackState == Player.STATE_BUFFERING) {
            return
        } else {
            val showing = controllerView.isShown
            playerContainer?.player?.let {
                topInfoGroup.visibility = if (it.isPlayingAd) GONE else VISIBLE
                bottomInfoGroup.visibility = if (it.isPlayingAd) GONE else VISIBLE
                configureCCButton()
            }
            val isPlaying = playerContainer?.playing() ?: false
            playButton.visibility = if (isPlaying) GONE else VISIBLE
            pauseButton.visibility = if (isPlaying) VISIBLE else GONE
            // setShowTimeoutMs(0) will prevent autohide and cause us to have to hide manually
            controllerView.show()

            if (showing) {
                return
            }

            updateDuration()
        }
    }

    /**
     * Showing the error cancels pending ad and media-type work, sets the error background, and
     * hides the still, controller and spinner. Hiding it clears the error image's click listener.
     * The four error views are always toggled together.
     */
    private fun showError(shouldShow: Boolean) {
        if (shouldShow) {
            adSubscription?.unsubscribe()
            mediaTypeSubscription?.unsubscribe()

            errorGifView.setImageResource(R.drawable.video_error_bg)

            showStill(false)
            showController(false)
            showVideoSpinner(false)
        } else {
            errorGifView.setOnClickListener(null)
        }

        setViewVisible(errorGroup, shouldShow)
        setViewVisible(errorGifView, shouldShow)
        setViewVisible(errorFace, shouldShow)
        setViewVisible(errorMessage, shouldShow)
    }

    private fun showVideoSpinner(shouldShow: Boolean) {
        setViewVisible(videoSpinner, shouldShow)
    }

    private fun showShutter(shouldShow: Boolean) {
        setViewVisible(shutter, shouldShow)
    }

    /**
     * Needs a media source object with a non-null media source. It gives the player to that
     * object, prepares the source and applies the caption state, clearing stale cues when captions
     * are off. Only then does it set playWhenReady. When either piece is missing, the error view
     * replaces the still and the spinner is hidden.
     */
    private fun playMediaInternal() {
        mediaSourceObject?.let {
            var mediaSource = it.mediaSource

            if (mediaSource != null) {
                playerContainer?.player?.let { player -> mediaSourceObject?.setPlayer(player) }

                playerContainer?.player?.prepare(mediaSource)

                if (playerContainer?.ccOn == true) {
                    enableCC(true)
                } else {
                    subtitleView.setCues(null)
                    enableCC(false)
                }

                playerContainer?.player?.playWhenReady = true

                showStill(false)
            } else {
                showStill(false)
                showError(true)
                showVideoSpinner(false)
            }
        } ?: run {
            showStill(false)
            showError(true)
            showVideoSpinner(false)
        }
    }

    /**
     * Cancels any earlier lookup. With a url, an AdBuilder is created only when an ad tag exists,
     * and the media type is resolved asynchronously. The media source object is then built and
     * played if shouldPlay. A failed lookup still calls playMediaInternal, which plays an earlier
     * object if one exists or else shows the error. With no url, it goes straight to
     * playMediaInternal.
     */
    private fun getMediaSource(shouldPlay: Boolean, adUri: Uri?) {
        // cancel media type resolver subscription in case it's still running
        mediaTypeSubscription?.unsubscribe()

        // use a reference to mediaSourceUrl to prevent it's url from changing while we subscribe
        mediaSourceUrl?.let {
            val adBuilder = adUri?.let {
                ExoUtils.AdBuilder(it, adViewBits, playerContainer?.adEventListener, adsListener)
            }

            mediaTypeSubscription = ExoUtils.resolveMediaType(it)

                    .subscribe({ type ->
                        val context = nativeView.context
                        mediaSourceObject = ExoUtils.getMediaSourceObject(context, it, type, null, adBuilder)
                        if (shouldPlay) {
                            playMediaInternal()
                        }
                    }, { t ->
                        Timber.w(t, "Unable to get video for: $it")
                        if (shouldPlay) {
                            playMediaInternal()
                        }
                    })
        } ?: run {
            if (shouldPlay) {
                playMediaInternal()
            }
        }
    }

    /**
     * An existing object that already has an ad source is reused without a new request. Otherwise
     * any pending ad request is cancelled and a new one is made, with results observed on the main
     * thread. toSingle turns an empty or multi-item response into an error, and that path
     * continues without an ad.
     */
    private fun getMediaSourceWithAds(shouldPlay: Boolean) {
        mediaSourceObject?.let {
            // if we already have an ad source in hand, don't request vasts from mediator again
            if (it.hasAdSource()) {
                Timber.w("Controller for ${article?.title} has a mediaSourceObject. Not requesting again.")
                if (shouldPlay) {
                    playMediaInternal()
                }
                return
            }
        }

        Timber.d("requesting vast preroll for ${article?.title}")
        val context = nativeView.context
        adSubscription?.unsubscribe()

        adSubscription = videoAdMediator.request(context)
                .toSingle()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    Timber.d("Obtained pre-roll response")
                    vastUri = response.vastTagUri
                    getMediaSource(shouldPlay, vastUri)
                }, { t ->
                    Timber.w(t, "Unable to get vast ad for video")

                    // go ahead and get a video source anyway if ad source fails
                    getMediaSource(shouldPlay, null)
                })
    }

    // Looks up a child view of the expected type, failing with a descriptive message when it is missing
    private inline fun <reified T : View> View.findViewOrThrow(id: Int): T =
            checkNotNull(findViewById<View>(id) as? T) {
                "Unable to find view with id ${resources.getResourceEntryName(id)} and type ${T::class.java.simpleName}"
            }

    /**
     * Uses GONE rather than INVISIBLE, so hidden views take no space in the layout.
     */
    private fun setViewVisible(view: View, shouldShow: Boolean) {
        view.visibility = if (shouldShow) VISIBLE else GONE
    }

    /**
     * Used by updateDuration to align ticks to whole seconds.
     */
    companion object {
        private const val MILLIS_PER_SECOND = 1000L
    }
}
