/*
 * A FrameLayout that inflates the player layout, attaches a SimpleExoPlayer to its texture
 * surface, subtitle view and PlayerControlView, and switches which overlay controls show for live,
 * on-demand, fullscreen and ad layouts. Player callbacks arrive through playerEventListener and
 * videoListener, which drive the spinner, the controller timeout, the play-again button, the error
 * overlay and the caption button. Callers attach with setPlayer and then call prepare with a
 * MediaSourceObject; removePlayer and destroy detach in roughly the reverse order. Play and pause
 * are sent to the controller as media key events, so they pass through its control dispatcher.
 * Share, skip, exit and mute presses are forwarded to an OnControlClick listener held through a
 * WeakRef delegate.
 */
package com.obdaro.android.mln.views

import android.content.Context
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat

import com.obdaro.android.mln.R
import com.obdaro.android.mln.video.ExoUtils.AdViewBits
import com.obdaro.android.mln.video.ExoUtils.MediaSourceObject
import com.obdaro.android.mln.video.ExoUtils.enableTextTrack
import com.obdaro.android.mln.video.ExoUtils.findClosedCaptionsIndex
import com.obdaro.android.mln.views.VideoPlayerView.Configuration.*
import com.google.android.exoplayer2.ControlDispatcher
import com.google.android.exoplayer2.DefaultControlDispatcher
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.SubtitleView
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoListener
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.squareup.picasso.Picasso

import java.util.Formatter
import java.util.Locale

import kotlin.properties.Delegates

import pl.droidsonroids.gif.GifImageView

import timber.log.Timber

// Finds a child view of the given type or fails with a descriptive message
private inline fun <reified T : View> View.requireView(id: Int): T =
        findViewById<View>(id) as? T
                ?: throw IllegalStateException("Unable to find view with id ${resources.getResourceEntryName(id)} and type ${T::class.java.simpleName}")

/**
 * The suppression covers deprecated platform and player calls used below, such as reading display
 * metrics through the window manager's default display.
 */
@Suppress("DEPRECATION")
class VideoPlayerView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    // Each value selects a set of paddings and visibilities in setViewConfiguration. While
    // currentConfiguration is still null, buffering treats the view the same as VOD.
    enum class Configuration {LIVE, LIVE_FULLSCREEN, VOD, VOD_FULLSCREEN, AD}

    // onShowController fires only when showController actually shows the controller.
    // onHideController fires on every hideController call, even if the controller was already
    // hidden.
    interface ControllerVisibilityListener {
        fun onShowController()
        fun onHideController()
    }

    interface OnControlClick {
        /**
         * These values are sent from the click listeners installed by setControlClickListener.
         * PREVIOUS and NEXT are sent only after enablePrev or enableNext.
         */
        enum class Control {PREVIOUS, NEXT, SHARE, EXIT_FULLSCREEN, MUTE}

        fun onControlClick(control: Control)
    }

    // Set only by setPlayer and cleared by removePlayer, so callers can read it but not replace
    // it.
    var player: SimpleExoPlayer? = null
        private set
    // Needed together with player to find and toggle the caption track. removePlayer clears it as
    // its last step.
    var trackSelector: DefaultTrackSelector? = null
        private set

    //containers
    private val constraintLayout: ConstraintLayout
    private val aspectRatioFrame: AspectRatioFrameLayout

    private val shutter: FrameLayout
    private val videoSurface: TextureView
    private val subtitleView: SubtitleView
    private val controller: PlayerControlView
    private val prevButton: ImageButton
    private val pausePlayFrame: FrameLayout
    private val playAgainButton: ImageButton
    private val countdownView: TextView
    private val nextButton: ImageButton
    private val bottomContainer: ConstraintLayout
    // Both paddings are read once from the inflated layout, before any configuration changes them,
    // so setViewConfiguration can apply full or halved values later.
    private val bottomContainerBottomPadding: Int
    private val bottomContainerTopPadding: Int
    private val durationView: TextView
    private val ccButton: ImageButton
    private val exitButton: ImageButton
    internal val shareButton: ImageButton
    private val topInfoGroup: Group
    private val titleView: TextView
    internal val seekGroup: View
    private val liveGroup: Group
    // This view is set INVISIBLE by the controller visibility listener and given the same icon as
    // muteButton. An INVISIBLE view keeps its layout space, so it reserves a matching slot inside
    // the controller.
    private val muteButtonReserveSpace: ImageButton
    private val muteButton: ImageButton
    private val spinner: ProgressBar
    private val errorLayout: Group
    private val errorGifSurface: GifImageView
    private val stillImageView: ImageView
    private val stillPlayIcon: ImageView

    // Remembers the last setMute value. The player volume follows it only while a player is
    // attached; setPlayer does not reapply it to a newly attached player.
    private var isMuted = false
    // Kept so that destroy can release the source object.
    private var mediaSourceObject: MediaSourceObject? = null

    // Assigning the current value again skips the visibility write. The initial true is never
    // pushed to the view, so the button keeps its layout visibility until the value first changes.
    var isShareShowing: Boolean by Delegates.observable(true, { _, old, new ->
        if (old == new) return@observable
        shareButton.visibility = if (new) View.VISIBLE else View.GONE
    })

    var isSeekShowing: Boolean by Delegates.observable(true, { _, old, new ->
        if (old == new) return@observable
        seekGroup.visibility = if (new) View.VISIBLE else View.GONE
    })

    var adViewBits: AdViewBits
        private set

    // Guards showPlayAgain and hidePlayAgain so their side effects run once per transition.
    // onPlayerStateChanged calls one or the other on every state change.
    private var playAgain = false
    private var ccOn = false
    // -1 means no caption track was found. The value is recomputed on every track change and
    // passed to enableTextTrack.
    private var ccIndex = -1
    private var canNext = false
    private var canPrevious = false
    // Stays false until the first video frame renders. Until then showController does nothing,
    // including for taps on the container.
    private var allowController = false
    // Auto-hide delay in milliseconds. The code passes 0 elsewhere to keep the controller on
    // screen, because PlayerControlView does not auto-hide with a non-positive timeout.
    private val defaultTimeout = 4000
    // Records listeners added through addListener so removeAddedListeners can detach them from the
    // player before it is dropped.
    private var listenerList: MutableList<Player.EventListener> = mutableListOf()

    private var controlListener by WeakRef<OnControlClick>()

    // prepare installs this listener when playback does not start on its own. Tapping the still
    // then unmutes and starts playback.
    private val stillClickListener = View.OnClickListener {
        setMute(false)
        this@VideoPlayerView.play()
    }

    private var currentConfiguration: Configuration? = null

    private val playerEventListener: Player.EventListener = object : Player.EventListener {
        // Called on every change of playWhenReady or playback state. The branches below each run
        // independently.
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            if (playWhenReady) {
                this@VideoPlayerView.setTimeoutMs(defaultTimeout)
            }
            // When paused, the controller is shown first. Setting the timeout to 0 then re-shows
            // it with no auto-hide, so it stays up until playback resumes.
            if (!playWhenReady) {
                this@VideoPlayerView.showController()
                this@VideoPlayerView.setTimeoutMs(0)
            }
            // While buffering, on-demand layouts (or no layout) hide the controller so only the
            // spinner shows. Live layouts leave the controller as it is.
            if (playbackState == Player.STATE_BUFFERING) {
                if (currentConfiguration == null || currentConfiguration == VOD || currentConfiguration == VOD_FULLSCREEN) this@VideoPlayerView.hideController()
                this@VideoPlayerView.showSpinner()
            } else if (playbackState == Player.STATE_READY && playWhenReady) {
                this@VideoPlayerView.hideSpinner()
            } else {
                this@VideoPlayerView.hideSpinner()
            }
            // STATE_ENDED pauses and shows the play-again button. Any later state change calls
            // hidePlayAgain, which resumes playback only if play-again was showing.
            if (playbackState == Player.STATE_ENDED) {
                this@VideoPlayerView.showPlayAgain()
            } else {
                this@VideoPlayerView.hidePlayAgain()
            }
        }

        // The controller is hidden first. showError then shows it again (if allowController
        // permits) with the play/pause frame invisible, and playback is paused.
        override fun onPlayerError(error: ExoPlaybackException) {
            Timber.e("Video Player Error: " + error.stackTrace)
            this@VideoPlayerView.hideController()
            this@VideoPlayerView.setStillVisibility(View.GONE)
            this@VideoPlayerView.hideSpinner()
            this@VideoPlayerView.showError()
            this@VideoPlayerView.pause()
        }

        // A non-empty track list looks up the caption track; if either player or trackSelector is
        // null, ccIndex becomes -1. An empty list, as happens while a new source loads, clears the
        // error overlay and shows the spinner.
        override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
            ccIndex = if (trackGroups.length > 0) {
                player?.let { p -> trackSelector?.let { t -> findClosedCaptionsIndex(p, t) } } ?: -1
            } else {
                this@VideoPlayerView.hideError()
                this@VideoPlayerView.showSpinner()
                -1
            }
            when {
                // With no caption track the CC button is hidden, so toggleCC is never reached with
                // -1 from a click.
                ccIndex == -1 -> this@VideoPlayerView.hideCC()
                else -> this@VideoPlayerView.showCC()
            }
        }
    }

    private val videoListener: VideoListener = object : VideoListener {
        // The ratio is width times pixel aspect divided by height. For example, 1920x1080 with a
        // pixel ratio of 1.0 gives about 1.778. A height of 0 falls back to 1.0 so there is no
        // division by zero. The mode changes from the ZOOM set in init to FIT.
        override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
            val ratio = if (height == 0) 1.0f else width * pixelWidthHeightRatio / height
            this@VideoPlayerView.aspectRatioFrame.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)
            this@VideoPlayerView.aspectRatioFrame.setAspectRatio(ratio)
        }

        // The first rendered frame unlocks the controller and removes the shutter that
        // removePlayer shows.
        override fun onRenderedFirstFrame() {
            this@VideoPlayerView.allowController = true
            this@VideoPlayerView.hideShutter()
        }

    }

    init {
        // The layout is inflated directly into this FrameLayout, so every requireView call below
        // searches the inflated tree.
        LayoutInflater.from(context).inflate(R.layout.video_player_layout, this)

        constraintLayout = requireView(R.id.constraint_container)
        // Taps anywhere on the container ask for the controller; showController ignores the tap
        // before the first frame or while the controller is visible.
        constraintLayout.setOnClickListener { this@VideoPlayerView.showController() }
        //video
        aspectRatioFrame = requireView(R.id.video_frame)
        // Until the video reports its size, the frame uses the screen's pixel width over height
        // with ZOOM. For example, 1080x2340 gives about 0.46.
        val displayMetrics = DisplayMetrics()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val defaultDisplay = windowManager.defaultDisplay
        defaultDisplay.getMetrics(displayMetrics)

        aspectRatioFrame.setAspectRatio(displayMetrics.widthPixels.toFloat() / displayMetrics.heightPixels.toFloat())
        aspectRatioFrame.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM)
        shutter = requireView(R.id.shutter)
        videoSurface = requireView(R.id.video_surface)

        subtitleView = requireView(R.id.subtitle_view)
        // Caption style and text size come from the system caption preferences rather than fixed
        // values.
        subtitleView.setUserDefaultStyle()
        subtitleView.setUserDefaultTextSize()

        //controller
        controller = requireView(R.id.playback_controller)
        // muteButton lives outside the controller, so its visibility is synced here. Non-live
        // layouts (liveGroup GONE) always hide it. A muted player keeps it visible. Otherwise it
        // follows the controller, so in LIVE while unmuted it disappears when the controller
        // hides.
        controller.addVisibilityListener { visibility ->
            muteButtonReserveSpace.visibility = View.INVISIBLE
            when {
                liveGroup.visibility == View.GONE -> muteButton.visibility = View.GONE
                isMuted || visibility == View.VISIBLE -> muteButton.visibility = View.VISIBLE
                else -> muteButton.visibility = visibility
            }
        }
        prevButton = controller.requireView(R.id.previous)
        pausePlayFrame = controller.findViewById<FrameLayout>(R.id.pause_play_frame)!!

        playAgainButton = controller.requireView(R.id.play_again)
        // Seeks back to the start, then hidePlayAgain restores the play/pause frame, resumes
        // playback and clears the countdown text.
        playAgainButton.setOnClickListener {
            player?.seekTo(0)
            this@VideoPlayerView.hidePlayAgain()
        }
        countdownView = controller.requireView(R.id.next_countdown)
        nextButton = controller.requireView(R.id.next)
        bottomContainer = controller.requireView(R.id.control_container)
        // Captured here, before setViewConfiguration rewrites the padding, so the original values
        // can always be restored.
        bottomContainerBottomPadding = bottomContainer.paddingBottom
        bottomContainerTopPadding = bottomContainer.paddingTop
        durationView = controller.requireView(R.id.duration)
        ccButton = controller.requireView(R.id.closed_caption)
        ccButton.setOnClickListener { this@VideoPlayerView.toggleCC() }
        exitButton = controller.requireView(R.id.exit_fullscreen)
        shareButton = controller.requireView(R.id.share)
        topInfoGroup = controller.requireView(R.id.top_info_group)
        titleView = controller.requireView(R.id.title)
        seekGroup = controller.requireView(R.id.seek_group)
        liveGroup = controller.requireView(R.id.live_group)
        muteButtonReserveSpace = controller.requireView(R.id.mute_button_reserve_space)

        //mute button and spinner
        muteButton = requireView(R.id.mute_button)
        spinner = requireView(R.id.progress_spinner)

        //fatal error
        errorLayout = requireView(R.id.error_frame)
        errorGifSurface = requireView(R.id.error_gif_surface)

        //still
        stillImageView = requireView(R.id.still_image)
        stillImageView.visibility = View.GONE

        stillPlayIcon = requireView(R.id.still_play_icon)
        stillPlayIcon.visibility = View.GONE

        //ad overlay
        val adOverlay = requireView<FrameLayout>(R.id.ad_overlay)
        // The index is read right after inflation, so it reflects the overlay's position among
        // constraintLayout's children in the layout file.
        val adOverlayIndex = constraintLayout.indexOfChild(requireView<View>(R.id.ad_overlay))
        adViewBits = AdViewBits(adOverlay, R.id.ad_overlay, constraintLayout,
                R.id.video_frame, adOverlayIndex, constraintLayout)
    }

    private var controllerVisibilityListener: ControllerVisibilityListener? = null

    fun setControllerVisibilityListener(listener: ControllerVisibilityListener?) {
        this.controllerVisibilityListener = listener
    }

    // Skipped when the controller is already visible or no frame has rendered yet. The listener is
    // notified before show(), and updateDuration starts its one-second refresh.
    fun showController() {
        if (!controller.isVisible && allowController) {
            controllerVisibilityListener?.onShowController()
            controller.show()
            updateDuration()
        }
    }

    // Always hides and notifies, whatever the current state.
    fun hideController() {
        controller.hide()
        controllerVisibilityListener?.onHideController()
    }

    // Writing showTimeoutMs alone does not restart the hide timer. Calling show() again while the
    // controller is shown restarts it with the new value, so 0 keeps it up.
    fun setTimeoutMs(millis: Int) {
        controller.showTimeoutMs = millis
        if (controller.isShown) {
            controller.show()
        }
    }

    // Muting zeroes the volume and shows the controller so the mute state is visible. Unmuting
    // restores full volume and hides the mute button unless the controller is on screen, which
    // matches the visibility listener's rule.
    fun setMute(shouldBeMuted: Boolean) {
        isMuted = shouldBeMuted
        val (resId, descId) = if (isMuted) {
            setVolume(0f)
            setTimeoutMs(defaultTimeout)
            showController()

            Pair(R.drawable.ic_volume_off_white_24dp, R.string.cd_unmute_audio)
        } else {
            setVolume(1f)
            setTimeoutMs(defaultTimeout)

            if (!controller.isShown) {
                muteButton.visibility = View.GONE
            }

            Pair(R.drawable.ic_volume_up_white_24dp, R.string.cd_mute_audio)
        }
        // The icon shows the current state (volume off while muted), and the content description
        // names the action a tap performs.
        muteButton.setImageResource(resId)
        muteButton.contentDescription = muteButton.resources.getString(descId)
        // The reserve-space copy gets the same icon so both occupy the same size.
        muteButtonReserveSpace.setImageResource(resId)
    }

    fun toggleMute() {
        setMute(!isMuted)
    }

    private fun setVolume(volume: Float) {
        this.player?.volume = volume
    }

    // Each branch does nothing when the requested layout is already applied. currentConfiguration
    // is updated in every case. shareable affects only the two VOD layouts.
    fun setViewConfiguration(configuration: Configuration, shareable: Boolean = false) {
        when (configuration) {
            LIVE -> {
                if (configuration == currentConfiguration) {
                    Timber.d("View already configured for ${configuration.name}. Ignoring call.")
                } else {
                    // Integer division halves the original paddings and rounds down. For example,
                    // top 25 and bottom 40 become 12 and 20. LIVE also clears the title, while
                    // LIVE_FULLSCREEN keeps it.
                    bottomContainer.setPadding(0, bottomContainerTopPadding / 2, 0, bottomContainerBottomPadding / 2)
                    muteButton.setPadding(0, 0, 0, bottomContainerBottomPadding / 2)
                    isSeekShowing = false
                    isShareShowing = false
                    clearTitle()
                    showTopInfo()
                    hideSkip()
                    showLive()
                }
            }
            LIVE_FULLSCREEN -> {
                if (configuration == currentConfiguration) {
                    Timber.d("View already configured for ${configuration.name}. Ignoring call.")
                } else {
                    bottomContainer.setPadding(0, bottomContainerTopPadding, 0, bottomContainerBottomPadding)
                    muteButton.setPadding(0, 0, 0, bottomContainerBottomPadding)
                    isSeekShowing = false
                    isShareShowing = false
                    showTopInfo()
                    hideSkip()
                    showLive()
                }
            }
            VOD -> {
                if (configuration == currentConfiguration) {
                    Timber.d("View already configured for ${configuration.name}. Ignoring call.")
                } else {
                    // Inline VOD and AD drop all padding and hide the top info row; the two VOD
                    // layouts show the seek bar and differ in padding, title row and skip buttons.
                    bottomContainer.setPadding(0, 0, 0, 0)
                    muteButton.setPadding(0, 0, 0, 0)
                    isSeekShowing = true
                    isShareShowing = shareable
                    hideTopInfo()
                    hideSkip()
                    hideLive()
                }
            }
            VOD_FULLSCREEN -> {
                if (configuration == currentConfiguration) {
                    Timber.d("View already configured for ${configuration.name}. Ignoring call.")
                } else {
                    bottomContainer.setPadding(0, bottomContainerTopPadding, 0, bottomContainerBottomPadding)
                    muteButton.setPadding(0, 0, 0, bottomContainerBottomPadding)
                    isSeekShowing = true
                    isShareShowing = shareable
                    showTopInfo()
                    showSkip()
                    hideLive()
                }
            }
            AD -> {
                if (configuration == currentConfiguration) {
                    Timber.d("View already configured for ${configuration.name}. Ignoring call.")
                } else {
                    bottomContainer.setPadding(0, 0, 0, 0)
                    muteButton.setPadding(0, 0, 0, 0)
                    isSeekShowing = false
                    isShareShowing = false
                    hideTopInfo()
                    hideSkip()
                    hideLive()
                }
            }
        }
        currentConfiguration = configuration
    }

    fun showLive() {
        liveGroup.visibility = View.VISIBLE
    }

    fun hideLive() {
        liveGroup.visibility = View.GONE
    }

    // Replaces the play/pause frame with the play-again button, pauses, and shows the controller,
    // which stays up because pausing sets a zero timeout.
    private fun showPlayAgain() {
        when (playAgain) {
            true -> return
            else -> {
                playAgain = true
                playAgainButton.visibility = View.VISIBLE
                pausePlayFrame.visibility = View.GONE
                pause()
                showController()
            }
        }
    }

    // Restores the play/pause frame and calls play(). Because this runs on any non-ENDED state
    // after an end, a seek from outside the button also resumes playback.
    private fun hidePlayAgain() {
        when (playAgain) {
            false -> return
            else -> {
                playAgain = false
                pausePlayFrame.visibility = View.VISIBLE
                playAgainButton.visibility = View.GONE
                play()
                clearCountdownText()
            }
        }
    }

    private fun clearCountdownText() {
        countdownView.text = ""
    }

    fun hideCC() {
        ccButton.visibility = View.GONE
    }

    fun showCC() {
        ccButton.visibility = View.VISIBLE
    }


    // ccOn decides the direction, and the button icon is updated to match in enableCC and
    // disableCC.
    private fun toggleCC() {
        when {
            ccOn -> disableCC()
            else -> enableCC()
        }
    }

    // Turns off the text track at ccIndex through the track selector. With no trackSelector, ccOn
    // is left unchanged.
    private fun clearCC() {
        trackSelector?.let {
            ccOn = !enableTextTrack(it, ccIndex, false)
        }
    }

    // The track is cleared first and then enabled. The icon turns white only when a trackSelector
    // is present; otherwise ccOn and the icon stay as they were.
    private fun enableCC() {
        clearCC()
        trackSelector?.let {
            ccOn = enableTextTrack(it, ccIndex, true)
            ccButton.setImageResource(R.drawable.ic_closed_caption_white)
        }
    }

    // The grey icon and ccOn false are set even without a trackSelector, so the button always
    // returns to its off look.
    private fun disableCC() {
        clearCC()
        ccButton.setImageResource(R.drawable.ic_closed_caption_grey)
        ccOn = false
    }

    // canPrevious gates forwarding in setControlClickListener. The grey or white icon only shows
    // the state; the button stays clickable.
    fun enablePrev() {
        canPrevious = true
        prevButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_skip_previous_white))
    }

    fun disablePrev() {
        canPrevious = false
        prevButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_skip_previous_grey))
    }

    // Same pattern as enablePrev, with canNext gating NEXT clicks.
    fun enableNext() {
        canNext = true
        nextButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_skip_next_white))
    }

    fun disableNext() {
        canNext = false
        nextButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_skip_next_grey))
    }

    fun hideSkip() {
        prevButton.visibility = View.GONE
        nextButton.visibility = View.GONE
    }

    fun showSkip() {
        prevButton.visibility = View.VISIBLE
        nextButton.visibility = View.VISIBLE
    }

    // Reschedules itself every 1000 ms through updateDurationAction while the controller is
    // VISIBLE. The first run after the controller leaves VISIBLE stops the loop.
    private fun updateDuration() {
        if (controller.visibility != View.VISIBLE) {
            return
        }

        durationView.text = remainingTime()

        durationView.postDelayed(updateDurationAction, 1000)
    }

    // With no player, position and duration are 0. Util.getStringForTime formats milliseconds; for
    // example, duration 90000 and position 30000 leave 60000, shown as 1:00.
    private fun remainingTime(): String {
        val position = player?.currentPosition ?: 0
        val duration = player?.duration ?: 0
        val timeLeft = (duration - position)

        val builder = StringBuilder()
        return Util.getStringForTime(builder, Formatter(builder, Locale.getDefault()), timeLeft)
    }

    private val updateDurationAction = Runnable { updateDuration() }

    // The click lambdas read controlListener when clicked rather than capturing the argument.
    // Passing null removes all five click listeners.
    fun setControlClickListener(listener: OnControlClick?) {
        this.controlListener = listener
        when {
            listener != null -> {
                shareButton.setOnClickListener { controlListener?.onControlClick((OnControlClick.Control.SHARE)) }
                prevButton.setOnClickListener { if (canPrevious) controlListener?.onControlClick((OnControlClick.Control.PREVIOUS)) }
                nextButton.setOnClickListener { if (canNext) controlListener?.onControlClick((OnControlClick.Control.NEXT)) }
                exitButton.setOnClickListener { controlListener?.onControlClick((OnControlClick.Control.EXIT_FULLSCREEN)) }
                muteButton.setOnClickListener { controlListener?.onControlClick((OnControlClick.Control.MUTE)) }
            }
            else -> {
                shareButton.setOnClickListener(null)
                prevButton.setOnClickListener(null)
                nextButton.setOnClickListener(null)
                exitButton.setOnClickListener(null)
                muteButton.setOnClickListener(null)
            }
        }
    }

    // The same listener goes on both the still image and its play icon so either one can be
    // tapped.
    fun setStillClickListener(listener: View.OnClickListener?) {
        stillImageView.setOnClickListener(listener)
        stillPlayIcon.setOnClickListener(listener)
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    fun clearTitle() {
        titleView.text = ""
    }

    fun setExitDrawable(drawable: Drawable) {
        exitButton.setImageDrawable(drawable)
    }

    fun hideExitDrawable() {
        exitButton.visibility = View.GONE
    }

    fun showExitDrawable() {
        exitButton.visibility = View.VISIBLE
    }

    fun hideTopInfo() {
        topInfoGroup.visibility = View.GONE
    }

    fun showTopInfo() {
        topInfoGroup.visibility = View.VISIBLE
    }

    fun setSpinnerColor(colorFilter: ColorFilter) {
        spinner.indeterminateDrawable.colorFilter = colorFilter
    }

    fun showSpinner() {
        spinner.visibility = View.VISIBLE
    }

    fun hideSpinner() {
        spinner.visibility = View.GONE
    }

    // The play/pause frame is made INVISIBLE rather than GONE, so the controller layout keeps its
    // space.
    fun showError() {
        errorLayout.visibility = View.VISIBLE
        pausePlayFrame.visibility = View.INVISIBLE
        showController()
    }

    fun hideError() {
        errorLayout.visibility = View.GONE
        pausePlayFrame.visibility = View.VISIBLE
    }

    /** Null restores the player's default dispatching. */
    fun setControlDispatcher(controlDispatcher: ControlDispatcher?) {
        controller.setControlDispatcher(controlDispatcher ?: DefaultControlDispatcher())
    }

    // A previously attached player is always released before the new one is attached. Listeners
    // recorded through addListener for it are dropped. The controller is hidden if the new player
    // will play on its own, and shown otherwise.
    fun setPlayer(player: SimpleExoPlayer, trackSelector: DefaultTrackSelector) {
        if (this.player != null) {
            Timber.i("VideoPlayerView about to release previously attached player")
            removePlayer(true)
        }

        // These are assigned after removePlayer, which clears trackSelector, so the new selector
        // survives.
        this.trackSelector = trackSelector
        this.player = player
        player.addListener(playerEventListener)
        this.player?.addVideoListener(videoListener)
        this.player?.setVideoTextureView(videoSurface)
        this.player?.addTextOutput(subtitleView)
        controller.player = this.player
        setTimeoutMs(defaultTimeout)
        when {
            player.playWhenReady -> hideController()
            else -> showController()
        }
    }

    // The controller is detached first, then the text output, surface and both listeners are
    // removed before stop(). The shutter covers the last frame. release() runs only when asked,
    // and both fields are cleared afterwards.
    fun removePlayer(release: Boolean) {
        controller.player = null
        player?.removeTextOutput(subtitleView)
        player?.clearVideoTextureView(videoSurface)
        player?.removeListener(playerEventListener)
        player?.removeVideoListener(videoListener)

        removeAddedListeners()
        player?.stop()
        showShutter()

        if (release) {
            player?.release()
        }
        player = null
        removeTrackSelector()
    }

    // The source is stored even when null. With no player attached nothing else happens. A null
    // source or a null mediaSource shows the error overlay instead.
    fun prepare(sourceObject: MediaSourceObject?, playWhenReady: Boolean = true) {
        mediaSourceObject = sourceObject
        player?.let {
            when {
                sourceObject != null && sourceObject.mediaSource != null -> {
                    hideError()
                    it.playWhenReady = playWhenReady
                    // The player is handed to the source object before prepare() is called on it.
                    sourceObject.setPlayer(it)
                    it.prepare(sourceObject.mediaSource!!)

                    // When playback does not start on its own, the still image and play icon
                    // appear (if a still drawable is set) and tapping them unmutes and plays.
                    when {
                        playWhenReady -> {
                            setStillVisibility(View.GONE)
                            play()
                        }
                        else -> {
                            setStillVisibility(View.VISIBLE)
                            setStillClickListener(stillClickListener)
                            pause()
                        }
                    }
                }
                else -> showError()
            }
        }
    }

    fun removeTrackSelector() {
        trackSelector = null
    }

    // The listener is always recorded, even without a player, but setPlayer does not register
    // recorded listeners on a newly attached player.
    fun addListener(listener: Player.EventListener) {
        player?.addListener(listener)
        listenerList.add(listener)
    }

    fun removeListener(listener: Player.EventListener) {
        player?.removeListener(listener)
        listenerList.remove(listener)
    }

    // Removes each recorded listener from the current player, if any, and empties the record
    // either way.
    fun removeAddedListeners() {
        listenerList.forEach { listener ->
            player?.removeListener(listener)
        }
        listenerList.clear()
    }

    fun showShutter() {
        shutter.visibility = View.VISIBLE
    }

    fun hideShutter() {
        shutter.visibility = View.GONE
    }

    // Returns playWhenReady, so it is true while buffering and null when no player is attached.
    fun isPlaying(): Boolean? {
        return player?.playWhenReady
    }

    // Hides the still (if one is set) and asks the controller to play through a media key event.
    fun play() {
        Timber.i("player play called $player")
        setStillVisibility(INVISIBLE)
        play(controller)
    }

    fun pause() {
        Timber.i("player pause called $player")
        pause(controller)
    }

    fun playPause() {
        Timber.i("player playPause called $player")
        playPause(controller)
    }

    // Only ACTION_DOWN is sent; the controller acts on the key code through its control
    // dispatcher.
    private fun play(playerControlView: PlayerControlView) {
        playerControlView.dispatchMediaKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY))
    }

    private fun pause(playerControlView: PlayerControlView) {
        playerControlView.dispatchMediaKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE))
    }

    private fun playPause(playerControlView: PlayerControlView) {
        playerControlView.dispatchMediaKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE))
    }

    fun setRatio(ratio: Float) {
        aspectRatioFrame.setAspectRatio(ratio)
    }

    // Without a drawable both views stay GONE whatever is requested, so a missing still never
    // leaves a lone play icon.
    private fun setStillVisibility(visibility: Int) {
        if (stillImageView.drawable == null) {
            stillImageView.visibility = View.GONE
            stillPlayIcon.visibility = View.GONE
        } else {
            stillImageView.visibility = visibility
            stillPlayIcon.visibility = visibility
        }
    }

    fun setStillImage(drawable: Drawable) {
        stillImageView.setImageDrawable(drawable)
    }

    // A null URL falls back to the default_video_still string resource. Picasso loads the image
    // asynchronously and shows the placeholder meanwhile.
    fun setStillImage(url: String?) {
        val imageAddress: String = url ?: context.getString(R.string.default_video_still)
        Picasso.get().load(Uri.parse(imageAddress)).placeholder(R.drawable.image_placeholder).into(stillImageView)
        setStillVisibility(View.VISIBLE)
    }

    // A black drawable rather than null keeps setStillVisibility treating the still as present.
    fun clearStillImage() {
        stillImageView.setImageDrawable(ColorDrawable(Color.BLACK))
    }

    // Detaches the player, releases and forgets the source object, and removes the still and
    // control click listeners.
    fun destroy(release: Boolean) {
        removePlayer(release)
        mediaSourceObject?.release()
        mediaSourceObject = null
        setStillClickListener(null)
        setControlClickListener(null)
    }
}
