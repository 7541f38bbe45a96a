/*
 * Binds one video card: still image, title, body text, date, share button, and a player borrowed
 * from a PlayerContainer that plays inside this cell. The presenter pushes data through the
 * setters, and the host attaches a container with setPlayerContainer, which moves the container's
 * texture into videoFrame and registers this cell's listeners on its player. playMedia works in
 * two passes: the first asynchronously resolves the media type and builds mediaSourceObject
 * through ExoUtils, and the second prepares the player, seeks and starts it. pauseMedia saves the
 * position to the presenter, and removePlayer and detach undo the attachment and drop the source.
 */
package com.obdaro.android.mln.app.ui.stream.video

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.transition.Fade
import androidx.transition.TransitionManager

import com.obdaro.android.mln.R
import com.obdaro.android.mln.analytics.usecases.CustomEventDataMapper
import com.obdaro.android.mln.analytics.usecases.TrackEventUseCase
import com.obdaro.android.mln.app.ui.stream.util.DateUtils
import com.obdaro.android.mln.app.ui.stream.video.interfaces.Playable
import com.obdaro.android.mln.app.ui.stream.video.interfaces.PlayerActivity
import com.obdaro.android.mln.content.navigation.MlnUriIntents
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.android.mln.session.comscore.ComscoreEventRecorder
import com.obdaro.android.mln.video.ExoUtils
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.impl.MediaItem
import com.obdaro.mlndata.content.impl.Shareable
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.ads.AdsMediaSource
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.SubtitleView
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoListener
import com.ixrotor.android.mln.kotlin.extensions.bindOrHide
import com.ixrotor.android.mln.kotlin.extensions.context
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.squareup.picasso.Picasso

import java.io.IOException
import java.util.Formatter
import java.util.Locale

import pl.droidsonroids.gif.GifImageView

import rx.Subscription

import timber.log.Timber

/**
 * Implements both the presenter's view contract, which receives bound data, and Playable, through
 * which the host plays, pauses, resumes and removes the player. The view fields at the bottom are
 * initialised in declaration order at construction, so adViewBits must stay below
 * constraintLayout, which it reads.
 */
@Suppress("DEPRECATION")
class VideoViewHolder (view: View) :
    PresentableViewHolder<VideoPresenter.VideoView, VideoPresenter>(view),
    VideoPresenter.VideoView, Playable {
    /**
     * Set by setVideo and read by getMedia; a null or blank value makes getMedia show the error
     * instead of resolving anything.
     */
    private var contentUrl: String? = null
    /**
     * Ad tag from setVideo; when non-null, getMedia builds an AdBuilder so the resulting source
     * carries an ad source.
     */
    private var adUri: Uri? = null
    /**
     * Pending media-type resolution. getMedia cancels it before starting another, detach cancels
     * and clears it, and playMedia treats a live one as a result still to come rather than an
     * error.
     */
    private var mediaTypeSubscription: Subscription? = null
    private var titleString: String? = null
    /**
     * Null until resolution succeeds. Its presence is what switches playMedia from resolving to
     * preparing the player, and detach releases and clears it.
     */
    private var mediaSourceObject: ExoUtils.MediaSourceObject? = null
    /**
     * Assigned only by the non-errored branch of setPlayerContainer and by resumeMedia, and
     * cleared by removePlayer.
     */
    private var playerContainer: PlayerContainer? = null
    /**
     * True once playMedia has prepared the player with this cell's source. For the same container,
     * setPlayerContainer uses it to decide whether a tap on the still resumes or starts playback.
     * removePlayer resets it.
     */
    private var prepared = false
    private var isContentExpanded = false
    /**
     * Kept so removePlayer can remove the same listener instance that setPlayerContainer added.
     */
    private var comscoreListener: ComscoreEventRecorder.ComscoreEventListener? = null
    /**
     * Built in setVideo. setPlayerContainer only attaches a comscore listener when this is
     * non-null, so the video must be set before the container for playback to be measured.
     */
    private var comscoreVideoData: ComscoreEventRecorder.ComscoreVideoData? = null
    /**
     * Reports the still image's laid-out size, which is 0 before the first layout.
     */
    val videoHeight: Int
        get() = stillView.height
    val videoWidth: Int
        get() = stillView.width
    /**
     * Writable only through setShare; detach clears it.
     */
    override var shareData: Shareable.Share? = null
        private set

    val title: String?
        get() = titleString

    /**
     * Stores the share before binding, so the click handler and shareData refer to the same value.
     */
    override fun setShare(share: Shareable.Share?) {
        shareData = share
        shareButton.bindOrHide(share) { shareData ->
            this.setOnClickListener { onShare(shareData) }
        }
    }

    /**
     * A null date returns early, so dateView keeps whatever text it already had.
     */
    override fun setPubDate(pubDate: Long?) {
        pubDate ?: return
        dateView.text = DateUtils.formatElapsedTime(context.resources, pubDate)
    }

    /**
     * Whitespace-only text counts as blank and hides the view.
     */
    override fun setContent(content: String?) {
        if (content.isNullOrBlank()) {
            contentView.visibility = View.GONE
        } else {
            contentView.visibility = View.VISIBLE
            contentView.text = content
        }
    }

    /**
     * The lambda reads titleString rather than the parameter; both hold the same value because the
     * field is assigned first.
     */
    override fun setTitle(title: String?) {
        titleString = title
        titleView.bindOrHide(title) {
            this.text = titleString
        }
    }

    /**
     * A null or blank url falls back to a url kept in a string resource. Picasso center-crops and
     * fits the image into stillView with a placeholder while loading. The ad overlay is cleared
     * only when the current source has no ad source, so an overlay in use by an ad is kept.
     */
    override fun setArtwork(imageUrl: String?) {
        Picasso.get()
            .run {
                if (imageUrl.isNullOrBlank())
                    load(Uri.parse(this@VideoViewHolder.context.getString(R.string.default_video_still)))
                else
                    load(Uri.parse(imageUrl))
            }
            .placeholder(R.drawable.image_placeholder)
            .centerCrop()
            .fit()
            .into(stillView)
        if (mediaSourceObject?.hasAdSource() != true) {
            adViewBits.clearOverlay()
        }
    }

    /**
     * Reached only from playMedia when no source exists yet. On success it builds
     * mediaSourceObject, with an ad builder when adUri is set, and calls playMedia again, which
     * now takes the prepare path.
     */
    private fun getMedia(wasPlaying: Boolean) {
        val contentUrl = contentUrl
        // With no content url there is nothing to resolve, so the error is shown directly.
        if (contentUrl.isNullOrBlank()) {
            showError()
        } else {
            // Cancels any earlier resolution, so only the latest callback can assign
            // mediaSourceObject.
            mediaTypeSubscription?.unsubscribe()
            val playerContainer: PlayerContainer? = playerContainer
            // The spinner appears and the still is hidden only when playback is expected to begin;
            // otherwise the still stays up until a tap.
            if (playerContainer?.autoPlay == true || wasPlaying) {
                showSpinner()
                hideStill()
            }
            // Null adUri leaves the builder null, so the source is built without ads.
            val builder: ExoUtils.AdBuilder? = adUri?.let { uri ->
                ExoUtils.AdBuilder(
                    uri, adViewBits, playerContainer?.adEventListener,
                    adSourceListener
                )
            }
            // The resolved content type selects how getMediaSourceObject builds the source for
            // contentUrl.
            mediaTypeSubscription = ExoUtils.resolveMediaType(contentUrl)
                .subscribe({ contentType: Int? ->
                    mediaSourceObject =
                        ExoUtils.getMediaSourceObject(
                            context,
                            contentUrl,
                            contentType!!,
                            null,
                            builder
                        )
                    playMedia()
                }, { e: Throwable? ->
                    Timber.w(e, "Unable to get mediaSourceObject for url:$contentUrl and vastUri:${adUri?.toString()}")
                    // On failure the error is shown; a later tap on the still starts another
                    // resolution through playMedia.
                    showError()
                })
        }
    }

    /**
     * Records the comscore data first, then returns early when the current source already has an
     * ad source, so rebinding keeps that source. mediaSourceObject is not touched here, so a fresh
     * source is built only after detach has cleared it.
     */
    override fun setVideo(videoUrl: String?, videoTitle: String?, videoId: String?, vastUri: Uri?) {
        comscoreVideoData = ComscoreEventRecorder.ComscoreVideoData(videoId, videoTitle)
        if (mediaSourceObject?.hasAdSource() == true) {
            Timber.e("Video already has ad so all sources are a go. returning")
            return
        }
        if (videoUrl == null) {
            Timber.e("Erroring player. videoUrl is null.")
            showError()
            return
        }
        val playerContainer: PlayerContainer? = playerContainer
        // Playback starts here only when the attached container was playing or is set to autoplay;
        // otherwise playMedia waits for a tap on the still.
        val wasPlaying = playerContainer?.playing() == true
        contentUrl = videoUrl
        adUri = vastUri
        // Applies the device's caption style and text size settings to the subtitles.
        subtitleView.setUserDefaultStyle()
        subtitleView.setUserDefaultTextSize()
        hideController()
        if (wasPlaying || playerContainer?.autoPlay == true) {
            playMedia()
        }
    }

    /**
     * For the container already held, it defers resumeMedia and rebinds the still tap: resume when
     * prepared, otherwise playMedia. For a different container, it hooks the player into this
     * cell's views, controller and listeners. An errored container only shows the error and is not
     * stored.
     */
    override fun setPlayerContainer(playerContainer: PlayerContainer, autoPlay: Boolean, withAudio: Boolean) {
        if (playerContainer == this.playerContainer) {
            // Posted, so the resume runs on a later turn of the message loop rather than inside
            // this call.
            itemView.post {
                resumeMedia(playerContainer, autoPlay)
            }
            if (prepared) {
                stillView.setOnClickListener {
                    resumeMedia(playerContainer, true)
                }
            } else {
                stillView.setOnClickListener {
                    playMedia()
                }
            }
        } else {
            if (mediaSourceObject?.hasAdSource() != true) {
                adViewBits.clearOverlay()
            }
            // These run before the errored check, so an errored container is still marked attached
            // and its texture is still moved into videoFrame.
            playerContainer.viewHolderAttached()
            playerContainer.setTextureParent(videoFrame)
            if (playerContainer.errored) {
                showError()
                dimView(false)
            } else {
                playerContainer.player.addListener(playerEventListener)
                comscoreVideoData?.let {
                    comscoreListener = ComscoreEventRecorder.ComscoreEventListener(context, playerContainer.player, it)
                    playerContainer.player.addListener(comscoreListener!!)
                }
                playerContainer.player.addVideoListener(videoListener)
                // Stored only in the non-errored branch; resumeMedia, removePlayer and the
                // listeners read it.
                this.playerContainer = playerContainer
                playerContainer.textureView?.let {
                    playerContainer.player.setVideoTextureView(it)
                }
                playerContainer.player.addTextOutput(subtitleView)
                // The controller and container share the player, so the transport buttons act on
                // it. adTappedListener lets ad taps show or hide the controls.
                controller.player = playerContainer.player
                playerContainer.setController(controller, adTappedListener)
                // Audio stays off only for autoplay without audio; a later tap on the texture
                // turns it on through controllerListener.
                if (withAudio || !autoPlay) {
                    playerContainer.enableAudio()
                }
                playerContainer.textureView.setOnClickListener(controllerListener)
                if (autoPlay) {
                    // Deferred to a later message-loop turn instead of starting inside
                    // setPlayerContainer.
                    itemView.post {
                        playMedia()
                    }
                }
                stillView.setOnClickListener {
                    playMedia()
                }
            }
        }
    }

    /**
     * Without a source, this only starts getMedia, whose callbacks call back in or show the error.
     * With a source, it prepares the shared player, seeks, sets the caption icon and starts
     * playback. It returns early when the player is already set to play, so repeated taps do not
     * prepare it again.
     */
    override fun playMedia() {
        MLNSession.getExistingInstance(
            context
        )
        // With no media source yet, this call only starts resolution; the subscription's callbacks
        // call playMedia again once the source is built, or show the error if resolution fails.
        if (mediaSourceObject == null) {
            val wasPlaying = playerContainer?.playing() == true
            getMedia(wasPlaying)
            return
        }
        val container: PlayerContainer? = playerContainer
        if (container?.player?.playWhenReady == true) {
            return
        }
        dimView(false)
        presenter?.recordVideoView()
        hideController()
        if (mediaSourceObject != null) {
            if (container?.errored != true) {
                hideError()
                mediaSourceObject!!.setPlayer(container?.player)
                mediaSourceObject!!.mediaSource?.let { container?.player?.prepare(it) }
                prepared = true
                // Seeks to the later of the presenter's saved position and the container's
                // position. For example, with 30000 saved and 12000 in the container it seeks to
                // 30000; with 45000 in the container it seeks to 45000.
                val position = presenter?.position ?: 0L
                val currentPosition = container?.currentPosition ?: 0L
                container?.player?.seekTo(if (currentPosition >= position) container?.currentPosition ?: 0L else position)
                // update CC
                if (container?.ccOn != true){
                    subtitleView.setCues(null)
                    greyCC()
                } else {
                    whiteCC()
                }
                // Setting playWhenReady starts playback once the player is ready, and hiding the
                // still lets the texture show.
                container?.player?.playWhenReady = true
                hideStill()
                return
            }
        }
        // Reached only when the attached container is errored. A live resolution subscription
        // means a result is still pending, so nothing is shown; otherwise the error appears.
        if (mediaTypeSubscription == null || mediaTypeSubscription!!.isUnsubscribed) {
            showError()
        } else {
            Timber.d("waiting on shit to come back")
            // do nothing
        }
    }

    /**
     * With no source yet, it only hides the controls. A different container is handed to
     * setPlayerContainer with the activity's autoplay flag and audio on. The same container is
     * reattached to this cell's views and its playWhenReady set to autoPlay.
     */
    override fun resumeMedia(playerContainer: PlayerContainer, autoPlay: Boolean) {
        if (mediaSourceObject == null) {
            hideController()
            return
        }
        if (playerContainer != this.playerContainer) {
            // Only a PlayerActivity context supplies the autoplay flag; any other context is
            // logged and nothing is attached.
            when (context) {
                is PlayerActivity -> {
                    val activity = context as PlayerActivity
                    setPlayerContainer(
                        playerContainer,
                        activity.autoPlay,
                        true
                    )
                }
                else -> {
                    Timber.e("viewholder context is not player activity: ${context.javaClass.simpleName}")
                }
            }
        } else {
            this.playerContainer = playerContainer
            playerContainer.setController(controller, adTappedListener)
            playerContainer.setTextureParent(videoFrame)
            playerContainer.textureView.setOnClickListener(controllerListener)
            playerContainer.player.addTextOutput(subtitleView)
            validateCC()
            playerContainer.player.playWhenReady = autoPlay
            // When paused, the controls stay visible so the user can start playback; when playing,
            // the controls and the still are hidden.
            if (!playerContainer.player.playWhenReady) {
                showController()
            } else {
                hideController()
                hideStill()
            }
            dimView(false)
        }
    }

    /**
     * Matches the caption icon to the container's caption state and clears cues when captions are
     * off.
     */
    private fun validateCC() {
        if (playerContainer?.ccOn == true){
            whiteCC()
        } else {
            greyCC()
            subtitleView.setCues(null)
        }
    }

    /**
     * Stops playback without releasing the player, shows the still and saves the position, so a
     * later playMedia seeks back to it.
     */
    override fun pauseMedia() {
        playerContainer?.player?.playWhenReady = false
        showStill()
        saveState()
    }

    /**
     * Hands the shared player back: it stops the player, removes every listener and text output
     * this cell added, clears its surface, and resets the container's error flag, controller and
     * position. Then it restores the shutter, dim overlay and still. With no container it only
     * resets this cell's views.
     */
    override fun removePlayer() {
        prepared = false
        shutter.visibility = View.VISIBLE
        dimView(true)
        playerContainer?.let {
            val player = it.player
            player.stop()
            player.removeVideoListener(videoListener)
            player.removeListener(playerEventListener)
            comscoreListener?.let { listener ->
                player.removeListener(listener)
            }
            player.clearVideoSurface()
            player.removeTextOutput(subtitleView)
            it.errored = false
            it.viewHolderDetached()
            it.setController(null, null)
            // Reset to 0 so the next playMedia on this container seeks to the presenter's saved
            // position, since it picks the later of the two.
            it.currentPosition = 0
        }
        // hideError runs while playerContainer is still set, so it makes the container's texture
        // visible again and shows the still.
        if (errorGroup.visibility == View.VISIBLE) {
            hideError()
        }
        playerContainer = null
        controller.player = null
        ccButton.setOnClickListener(null)
        hideController()
        showStill()
    }

    /**
     * Records the view twice: as a media-view event on the session and through the analytics use
     * case, both with the category and subcategory names.
     */
    override fun onRecordVideoView(cat: Category, subcat: Subcategory, title: String, videoUrl: String) {
        MLNSession.getExistingInstance(context).run {
            recordEvent( eventFactory.createMediaViewEvent(cat.name, subcat.name, title, videoUrl, MediaItem.MediaType.VIDEO))
        }
        TrackEventUseCase().invoke(CustomEventDataMapper.mapVideoViewContent(cat.name, subcat.name, title, videoUrl))
    }

    /**
     * Refreshes the remaining-time label and reschedules itself. Pending callbacks are removed
     * first, so at most one update is queued, and the loop stops once the controller is hidden or
     * no player is attached. While playing, it aligns to the next second: position 12350 gives a
     * delay of 650, and position 12900 gives 100, which is raised to 1100.
     */
    private fun updateDuration() {
        durationView.removeCallbacks(updateDurationAction)
        val player: SimpleExoPlayer? = playerContainer?.player
        if (player == null || controller.visibility != View.VISIBLE) {
            return
        }
        val currentPosition = player.currentPosition
        var delayMs: Long = 1000 // Normal update interval in milliseconds.
        if (player.playWhenReady && player.playbackState == Player.STATE_READY) {
            delayMs = 1000 - currentPosition % 1000 // To next second boundary.
            if (delayMs < 200) {
                delayMs += 1000 // Skip potential delay.
            }
        }
        durationView.text = remainingTime(player, currentPosition)
        durationView.postDelayed(updateDurationAction, delayMs)
    }

    /**
     * Shows the time left rather than elapsed: duration 60000 at position 15000 formats 45000 ms.
     */
    private fun remainingTime(player: SimpleExoPlayer, position: Long): String {
        val duration = player.duration - position
        return Util.getStringForTime(formatBuilder, formatter, duration)
    }

    /**
     * Fades only the dimmer overlay, via a delayed transition on the item root, which must be a
     * ViewGroup.
     */
    private fun dimView(shouldDim: Boolean) {
        val visibility = if (shouldDim) View.VISIBLE else View.GONE
        TransitionManager.beginDelayedTransition(
            itemView as ViewGroup,
            Fade().addTarget(dimmerOverlay.id)
        )
        dimmerOverlay.visibility = visibility
    }

    /**
     * Does nothing while buffering and hides the bottom info during ads. The duration loop starts
     * only when the controller was not already shown, because updateDuration keeps itself running.
     */
    private fun showController() {
        val player = playerContainer?.player
        if (player?.playbackState == Player.STATE_BUFFERING) {
            return
        }
        val showingAd = player?.isPlayingAd == true
        bottomInfoGroup.visibility = if (showingAd)  View.GONE else View.VISIBLE
        configureCCButton()
        val showing = controller.isShown
        controller.show()
        if(!showing){
            updateDuration()
        }

    }

    fun hideController() {
        controller.hide()
    }

    /**
     * The still and the ad overlay are toggled together, so one of them is visible at a time.
     */
    private fun hideStill() {
        adViewBits.setOverlayVisibility(View.VISIBLE)
        stillGroup.visibility = View.GONE
    }

    private fun showStill() {
        stillGroup.visibility = View.VISIBLE
        adViewBits.setOverlayVisibility(View.GONE)
        hideSpinner()
    }

    private fun showSpinner() {
        loadingSpinner.visibility = View.VISIBLE
    }

    private fun hideSpinner() {
        loadingSpinner.visibility = View.GONE
    }

    /**
     * Returns early when the error is already visible, so its click listener and image are set
     * once. The texture is made invisible so no frame shows behind the error.
     */
    private fun showError() {
        if (errorGifView.visibility == View.VISIBLE) {
            return
        }
        errorGifView.setOnClickListener { showController() }
        errorGifView.setImageResource(R.drawable.video_error_bg)
        errorGroup.visibility = View.VISIBLE
        hideStill()
        hideController()
        hideSpinner()
        playerContainer?.textureView?.visibility = View.INVISIBLE
    }

    /**
     * Always ends by showing the still, so the still is back after every hideError.
     */
    private fun hideError() {
        errorGifView.setOnClickListener(null)
        errorGroup.visibility = View.GONE
        playerContainer?.textureView?.visibility = View.VISIBLE
        showStill()
    }

    /**
     * A position at or past the duration saves 0, so a finished video starts over. For example,
     * duration 60000 with position 60000 saves 0, and position 42000 saves 42000. While the
     * duration is unknown, ExoPlayer reports the negative C.TIME_UNSET, so 0 is saved then too.
     */
    private fun saveState() {
        val player = playerContainer?.player ?: return
        presenter?.position =
            if (player.currentPosition >= player.duration) 0 else player.currentPosition
    }

    override fun onShare(share: Shareable.Share) {
        with(context) {
            startActivity(
                MlnUriIntents.shareIntent(this, share)
            )
        }
    }

    /**
     * Pauses, which saves the position, and then clears any error, which leaves the still showing.
     */
    override fun stop() {
        pauseMedia()
        hideError()
    }

    /**
     * Pauses before releasing, so saveState can still read the player's position. The subscription
     * is cancelled before the source is dropped, so a late callback cannot assign a new source,
     * and removePlayer then returns the shared player.
     */
    override fun detach() {
        shareButton.setOnClickListener(null)
        shareData = null
        stillView.setOnClickListener(null)

        // Triggers contentView's own click handler once before that handler is removed.
        if (isContentExpanded) {
            contentView.callOnClick()
        }
        contentView.setOnClickListener(null)
        pauseMedia()
        mediaTypeSubscription?.unsubscribe()
        mediaTypeSubscription = null
        mediaSourceObject?.release()
        mediaSourceObject = null
        removePlayer()
        titleString = null
    }

    /**
     * Added in setPlayerContainer and removed in removePlayer; it drives the ad overlay, the error
     * state, the spinner and the controller timeout.
     */
    private val playerEventListener = object : Player.EventListener {

        override fun onTracksChanged(
            trackGroups: TrackGroupArray,
            trackSelections: TrackSelectionArray
        ) {
            // Show the ad overlay if an ad is playing.
            if (playerContainer?.player?.isPlayingAd == true) {
                adViewBits.setOverlayVisibility(View.VISIBLE)
            } else {
                adViewBits.setOverlayVisibility(View.GONE)
            }
        }

        // Shows the error first, then logs the cause that matches the error type.
        override fun onPlayerError(error: ExoPlaybackException) {
            showError()
            when (error.type) {
                ExoPlaybackException.TYPE_SOURCE -> Timber.e("TYPE_SOURCE: " + error.sourceException.message)
                ExoPlaybackException.TYPE_RENDERER -> Timber.e("TYPE_RENDERER: " + error.rendererException.message)
                ExoPlaybackException.TYPE_UNEXPECTED -> Timber.e("TYPE_UNEXPECTED: " + error.unexpectedException.message)
                ExoPlaybackException.TYPE_REMOTE -> Timber.e("TYPE_REMOTE: " + error.message)
            }
        }

        // The spinner shows only while buffering with no error visible. While playing, the
        // controls hide after 4000 ms. In the idle and ended states the timeout is 0, which keeps
        // the controls up.
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            if (playbackState != Player.STATE_BUFFERING || errorGroup.visibility == View.VISIBLE) {
                hideSpinner()
            } else {
                showSpinner()
            }
            if(playWhenReady){
                controller.setShowTimeoutMs(4000) // 4 seconds
            }
            if (playbackState == Player.STATE_ENDED) {
                showController()
            }
            if(playbackState == Player.STATE_IDLE || playbackState == Player.STATE_ENDED){
                controller.showTimeoutMs = 0 // infinity
            }
        }

    }
    /**
     * Ignores the reported dimensions and always uses a fixed-height layout with a constant aspect
     * ratio.
     */
    private val videoListener: VideoListener = object : VideoListener {
        override fun onVideoSizeChanged(
            width: Int,
            height: Int,
            unappliedRotationDegrees: Int,
            pixelWidthHeightRatio: Float
        ) {
            videoFrame.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
            videoFrame.setAspectRatio(22f / 14f)
        }

        // The first rendered frame hides the shutter; removePlayer shows it again.
        override fun onRenderedFirstFrame() {
            shutter.visibility = View.GONE
        }

    }
    /**
     * When the ad fails to load, it prepares the player with the content-only source, so the
     * content still plays without the ad.
     */
    private val adSourceListener: MediaSourceEventListener = object : DefaultVideoAdsListener {
        override fun onLoadError(
            windowIndex: Int,
            mediaPeriodId: MediaSource.MediaPeriodId?,
            loadEventInfo: LoadEventInfo,
            mediaLoadData: MediaLoadData,
            error: IOException,
            wasCanceled: Boolean
        ) {
            if (error is AdsMediaSource.AdLoadException) {
                Timber.w("Ad Load Error: ${error.message}")
                mediaSourceObject?.contentSource?.let { playerContainer?.player?.prepare(it) }
            }
        }
    }

    /**
     * Shows the caption button only when the container reports a caption track index of 0 or more.
     * A click toggles captions and updates the icon to match.
     */
    private fun configureCCButton() {

        if(null != playerContainer && playerContainer!!.ccIndex >= 0 ){
            Timber.e("Showing CC button.")
            ccButton.visibility = View.VISIBLE
            if(playerContainer!!.ccOn){
                whiteCC()
            }
            ccButton.setOnClickListener {
                playerContainer?.toggleCC()
                if(playerContainer?.ccOn == true){
                    whiteCC()
                } else {
                    greyCC()
                }
            }
        } else {
            Timber.e("no CC availible")
            ccButton.visibility = View.GONE
        }
    }

    private fun whiteCC(){
        ccButton.setImageResource(R.drawable.ic_closed_caption_white)
    }

    private fun greyCC(){
        ccButton.setImageResource(R.drawable.ic_closed_caption_grey)
    }

    /**
     * A tap on the texture turns audio on and shows the controls unless an ad is playing; the ==
     * false check also skips a missing player.
     */
    private val controllerListener = View.OnClickListener {
        playerContainer?.enableAudio()
        if (playerContainer?.player?.isPlayingAd == false) {
            showController()
        }
    }
    /**
     * Passed to the container with the controller, so tapping an ad shows the controls and
     * skipping one hides them.
     */
    private val adTappedListener: PlayerContainer.OnAdTappedListener = object : PlayerContainer.OnAdTappedListener {
        override fun onAdTapped() {
            showController()
        }

        override fun onAdSkipped() {
            hideController()
        }
    }
    /**
     * Each view is looked up once at construction; a missing id or the wrong type throws with the
     * resource name.
     */
    private val dimmerOverlay: View = itemView.findViewByIdOrThrow(R.id.overlay)
    private val videoFrame: AspectRatioFrameLayout = itemView.findViewByIdOrThrow(R.id.video_frame)
    /**
     * Looked up inside videoFrame rather than the whole item.
     */
    private val subtitleView: SubtitleView = videoFrame.findViewByIdOrThrow(R.id.subtitle_view)
    private val shutter: View = videoFrame.findViewByIdOrThrow(R.id.shutter)
    private val errorGroup: Group = itemView.findViewByIdOrThrow(R.id.error_group)
    private val errorGifView: GifImageView = itemView.findViewByIdOrThrow(R.id.error_gif_surface)
    private val controller: PlayerControlView = itemView.findViewByIdOrThrow(R.id.controller_topless)
    private val bottomInfoGroup: Group = controller.findViewByIdOrThrow(R.id.bottom_info_group)
    private val durationView: TextView = controller.findViewByIdOrThrow(R.id.duration)
    private val ccButton: ImageButton = controller.findViewByIdOrThrow(R.id.closed_caption)
    /**
     * Hidden once at construction; nothing in this class shows them again.
     */
    private val nextButton: ImageButton = controller.findViewByIdOrThrow<ImageButton>(R.id.next).apply {
        visibility = View.GONE
    }
    private val prevButton: ImageButton = controller.findViewByIdOrThrow<ImageButton>(R.id.previous).apply {
        visibility = View.GONE
    }
    private val constraintLayout: ConstraintLayout = itemView.findViewByIdOrThrow(R.id.constraint_container)
    private val loadingSpinner: ProgressBar = itemView.findViewByIdOrThrow(R.id.loading_spinner)
    private val stillGroup: Group = itemView.findViewByIdOrThrow(R.id.still_group)
    private val stillView: ImageView = itemView.findViewByIdOrThrow(R.id.still_image)
    private val titleView: TextView = itemView.findViewByIdOrThrow(R.id.dark_video_card_title)
    private val contentView: TextView =  itemView.findViewByIdOrThrow(R.id.dark_video_card_subtitle)
    private val dateView: TextView = itemView.findViewByIdOrThrow(R.id.dark_article_card_footer_text)
    /**
     * Tints the share icon white at construction.
     */
    private val shareButton: ImageView =  itemView.findViewByIdOrThrow<ImageView>(R.id.dark_article_card_footer_share_button).apply {
        this.setColorFilter(PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN))
    }

    /**
     * Passes the ad container together with its index in constraintLayout and the ids it sits
     * beside, for use in ad overlay handling.
     */
    val adViewBits = itemView.findViewByIdOrThrow<FrameLayout>(R.id.ad_overlay).let { adContainer ->
        // for IMA
        val adOverlayIndex = constraintLayout.indexOfChild(adContainer)
        ExoUtils.AdViewBits(
            adContainer, R.id.ad_overlay,
            constraintLayout, R.id.video_frame,
            adOverlayIndex, constraintLayout
        )
    }
    /**
     * Reused on every tick, so remainingTime formats without allocating a new formatter.
     */
    private val formatBuilder = StringBuilder()
    private val formatter = Formatter(formatBuilder, Locale.getDefault())
    /**
     * The same Runnable each time, so removeCallbacks in updateDuration can cancel the pending
     * tick.
     */
    private val updateDurationAction = Runnable { updateDuration() }

    companion object {
        @JvmStatic
        val FACTORY: ViewHolderFactory<VideoViewHolder> = object : ViewHolderFactory<VideoViewHolder> {
            override fun getViewHolderType(): Class<VideoViewHolder> {
                return VideoViewHolder::class.java
            }

            // Inflates view_video_cell without attaching it to the parent, which is what a view
            // holder's item view needs.
            override fun createViewHolder(parent: ViewGroup): VideoViewHolder {
                return VideoViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.view_video_cell, parent, false)
                )
            }
        }
    }

}

// Finds a child view of the given type or fails with the resource name of the missing id.
private inline fun <reified T : View> View.findViewByIdOrThrow(id: Int): T =
    findViewById<View>(id) as? T
        ?: error("Unable to find view with id ${resources.getResourceEntryName(id)} and type ${T::class.java.simpleName}")
