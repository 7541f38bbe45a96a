/*
 * Shows one video full screen by taking over a PlayerContainer handed in by the host activity and
 * attaching its texture, subtitles, controls and listeners to the views inflated for the current
 * orientation. The host sets size, title, share data and tag, then calls setPlayer; onCreateView
 * does the attaching through setPlayerInternal, or shows the error overlay if no container was
 * given. Player callbacks drive the spinner, the error overlay, the play-again state and a
 * countdown that asks the PlayerActivity for the next item. The canPrevious/canNext and
 * hasPrevious/hasNext flags, set by the enable, disable and remove methods, decide both button
 * visibility and whether navigation happens. onDestroyView detaches everything and restores the
 * action bar and ads.
 */
package com.obdaro.android.mln.app.ui.stream.video.fragments

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment

import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.ui.stream.video.PlayerContainer
import com.obdaro.android.mln.app.ui.stream.video.interfaces.PlayerActivity
import com.obdaro.android.mln.application.AdEnabledActivity
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.content.navigation.MlnUriIntents
import com.obdaro.android.mln.video.ExoUtils
import com.obdaro.mlndata.content.impl.Shareable
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.SubtitleView
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoListener
import com.ixrotor.android.mln.kotlin.extensions.bindOrHide

import java.util.Formatter
import java.util.Locale

import pl.droidsonroids.gif.GifImageView

// Finds a child view of the given type or fails with a descriptive message
private inline fun <reified T : View> View.findViewOfType(id: Int): T =
    findViewById<View>(id) as? T
        ?: error("Unable to find view with id ${resources.getResourceEntryName(id)} and type ${T::class.java.simpleName}")

class FullscreenVideoFragment : Fragment() {

    // Height and width stay at -1 until setPlayerSize is called; setPlayerInternal applies them
    // only when both are positive.
    private var videoHeight: Int = -1
    private var videoWidth: Int = -1
    private var title: String? = null
    private var shareData: Shareable.Share? = null
    private var playerContainer: PlayerContainer? = null
    // The can flags decide whether a tap navigates; the has flags decide whether the button is
    // shown. Disable keeps the button visible with a grey icon but blocks navigation, and remove
    // hides it.
    private var canPrevious = true
    private var hasPrevious = true
    private var canNext = true
    private var hasNext = true
    private val defaultCountdown = 3
    // Seconds left before moving to the next video. It is set to -1 when playback leaves the ended
    // state, so a pending tick clears the text without calling next().
    private var count = defaultCountdown
    private lateinit var TAG: String
    // The builder and formatter are reused by Util.getStringForTime on every duration tick instead
    // of being created each second.
    private val formatBuilder = StringBuilder()
    private val formatter = Formatter(formatBuilder, Locale.getDefault())
    // Guards against repeated STATE_ENDED callbacks, so the countdown is started only once per
    // ending.
    private var ended = false
    private var adViewBits: ExoUtils.AdViewBits? = null
    private lateinit var adOverlayContainer: ConstraintLayout
    private val videoListener = object : VideoListener {
        override fun onVideoSizeChanged(
            width: Int,
            height: Int,
            unappliedRotationDegrees: Int,
            pixelWidthHeightRatio: Float
        ) {
            // For example, 1280x720 with a pixel ratio of 1 gives about 1.78. A height of 0 falls
            // back to 1 to avoid dividing by zero.
            val ratio = if (height == 0) {
                1f
            } else {
                width * pixelWidthHeightRatio / height
            }
            videoFrame.setAspectRatio(ratio)
        }

        override fun onRenderedFirstFrame() {
            //no-op
        }
    }
    // Passed to the container with the controller. Tapping an ad reveals the controls, and
    // skipping one hides them.
    private val adTappedListener: PlayerContainer.OnAdTappedListener =
        object : PlayerContainer.OnAdTappedListener {
            override fun onAdTapped() {
                showController(shouldShow = true)
            }

            override fun onAdSkipped() {
                showController(shouldShow = false)
            }
        }
    private val listener: Player.EventListener =
        object : Player.EventListener {
            override fun onPlayerStateChanged(
                playWhenReady: Boolean,
                playbackState: Int
            ) {
                if (playbackState == Player.STATE_BUFFERING) {
                    showSpinner()
                } else {
                    hideSpinner()
                }
                // Entering the ended state shows the play-again button and starts the countdown at
                // defaultCountdown. Any other state cancels both.
                if (playbackState == Player.STATE_ENDED) {
                    if (!ended) {
                        ended = true
                        showPlayAgain()
                        count = defaultCountdown
                        nextCountdown()
                    }
                } else {
                    hidePlayAgain()
                    ended = false
                    count = -1
                }
            }

            override fun onPlayerError(error: ExoPlaybackException) {
                // The errored flag is kept on the shared container, so a later setPlayerInternal
                // with the same container reopens the error overlay.
                playerContainer?.errored = true
                showError()
            }
        }
    private val updateDurationAction = Runnable {
        updateDuration()
    }
    private val updateCountdownAction = Runnable {
        nextCountdown()
    }
    private lateinit var videoFrame: AspectRatioFrameLayout
    private lateinit var spinner: ProgressBar
    private lateinit var errorSurface: GifImageView
    private lateinit var errorGroup: Group
    private lateinit var titleView: TextView
    private lateinit var subtitleView: SubtitleView
    private lateinit var controller: PlayerControlView
    private var topInfoGroup: Group? = null
    private lateinit var bottomInfoGroup: Group
    private lateinit var countdownView: TextView
    private lateinit var pausePlayFrame: FrameLayout
    private lateinit var playAgainButton: ImageButton
    private lateinit var durationView: TextView
    private lateinit var ccButton: ImageButton
    private lateinit var previousButton: ImageButton
    private lateinit var nextButton: ImageButton
    private lateinit var shareButton: ImageButton
    private lateinit var exitButton: ImageButton

    // Refreshes the remaining time and reschedules itself every second. The loop stops on the
    // first tick after the controller is no longer visible.
    private fun updateDuration() {
        if (controller.visibility != View.VISIBLE) {
            return
        }
        durationView.text = remainingTime()
        durationView.postDelayed(updateDurationAction, 1000)
    }

    // With count 3 the ticks show 3, 2 and 1 at one-second steps, and the tick that sees 0 calls
    // next(). When next is blocked, the text shows end of playlist only if the button is still
    // visible (disabled rather than removed). The activity check keeps getString from running on a
    // detached fragment.
    private fun nextCountdown() {
        if (!canNext) {
            if (activity == null) {
                return
            }
            if (nextButton.visibility == View.VISIBLE) {
                countdownView.text = getString(R.string.end_of_playlist)
            } else {
                countdownView.text = ""
            }
            count = defaultCountdown
            return
        }
        if (count > 0) {
            if (activity == null) {
                return
            }
            countdownView.text =
                getString(R.string.next_video_msg) + " $count" + getString(R.string.ellipses)
            count--
            countdownView.postDelayed(updateCountdownAction, 1000)
        } else {
            if (count == 0) {
                next()
            }
            countdownView.text = ""
        }
    }

    // Remaining time is duration minus position. With no player both are 0, so the text formats
    // zero.
    private fun remainingTime(): String {
        val time: Long = playerContainer?.player?.currentPosition ?: 0
        val duration: Long = playerContainer?.player?.duration ?: 0
        val remainingTime = duration - time
        return Util.getStringForTime(formatBuilder, formatter, remainingTime)
    }

    private fun showSpinner() {
        spinner.visibility = View.VISIBLE
    }

    private fun hideSpinner() {
        spinner.visibility = View.GONE
    }

    // Before showing, the info groups and navigation buttons are hidden if an ad is playing, and
    // the duration loop is started.
    private fun showController(shouldShow: Boolean) {
        if (shouldShow) {
            configureControllerForAds(playerContainer?.player?.isPlayingAd == true)
            controller.show()
            updateDuration()
        } else {
            controller.hide()
        }
    }

    // Returns early if already shown. The texture is hidden so the error image is visible, and
    // tapping the error area still brings up the controls.
    private fun showError() {
        if (errorGroup.visibility == View.VISIBLE) {
            return
        }
        errorSurface.setImageResource(R.drawable.video_error_bg)
        errorGroup.visibility = View.VISIBLE
        playerContainer?.textureView?.visibility = View.INVISIBLE
        errorGroup.setOnClickListener { showController(shouldShow = true) }
    }

    private fun hideError() {
        errorSurface.visibility = View.GONE
        errorGroup.visibility = View.GONE
        playerContainer?.textureView?.visibility = View.VISIBLE
        errorGroup.setOnClickListener(null)
    }

    // A showTimeoutMs of 0 keeps PlayerControlView from auto-hiding while the video has ended.
    private fun showPlayAgain() {
        playAgainButton.visibility = View.VISIBLE
        pausePlayFrame.visibility = View.GONE
        controller.showTimeoutMs = 0
        showController(shouldShow = true)
    }

    // Restores the pause/play frame and clears the countdown text. The controller's show timeout
    // is left as it is.
    private fun hidePlayAgain() {
        pausePlayFrame.visibility = View.VISIBLE
        playAgainButton.visibility = View.INVISIBLE
        countdownView.text = ""
    }

    // Undoes the attachments made by setPlayerInternal and clears the subtitle cues and the error
    // overlay, so another container can be attached.
    private fun removePlayerContainer() {
        playerContainer?.removeTextOutput(subtitleView)
        playerContainer?.setController(null, null)
        playerContainer?.removeListener(listener)
        playerContainer = null
        controller.setPlayer(null)
        subtitleView.setCues(null)

        if (errorGroup.visibility == View.VISIBLE) {
            hideError()
        }

        ccButton.setOnClickListener(null)
        playerContainer?.textureView?.setOnClickListener(null)
        exitButton.setOnClickListener(null)
        shareButton.setOnClickListener(null)
    }

    // Needs every lateinit view to be set, so it runs only from onCreateView or from setPlayer
    // once a container was already held. The texture parent is set before the click listener is
    // added to the texture.
    private fun setPlayerInternal(container: PlayerContainer) {
        playerContainer = container
        playerContainer?.player?.addVideoListener(videoListener)
        playerContainer?.addListener(listener)
        titleView.bindOrHide(title) { text = title }
        // update layout params from model
        if (videoHeight > 0 && videoWidth > 0) {
            videoFrame.updateLayoutParams {
                height = videoHeight
                width = videoWidth
            }
            videoFrame.layoutParams = videoFrame.layoutParams?.apply {
                height = videoHeight
                width = videoWidth
            }
            // fixed size set, ignore video size changes
            playerContainer?.player?.removeVideoListener(videoListener)
        }
        playerContainer?.setTextureParent(videoFrame)
        playerContainer?.setTextOutput(subtitleView)
        playerContainer?.setController(controller, adTappedListener)
        controller.setPlayer(playerContainer?.player)
        // An errored container shows the error overlay. A container that is not playing shows the
        // controls so the user can start it. A playing one starts with the controls hidden.
        if (playerContainer?.errored == true) {
            showError()
        } else if (playerContainer?.playing() != true) {
            showController(shouldShow = true)
        } else {
            showController(shouldShow = false)
        }
        playerContainer
            ?.textureView
            ?.setOnClickListener {
                showController(shouldShow = true)
            }
        // Share visibility is re-evaluated here because shareData may have changed since the view
        // was inflated.
        if (shareData == null) {
            shareButton.visibility = View.GONE
        } else {
            shareButton.visibility = View.VISIBLE
            shareButton.setOnClickListener { share(shareData!!) }
        }
        configureCCButtons()
        // Exit uses TAG, so setTAG must have been called before this button is tapped.
        exitButton.setOnClickListener { returnToStream() }
    }

    // The host activity must implement PlayerActivity, or this cast throws.
    private fun returnToStream() {
        (activity as PlayerActivity).returnToStream(TAG)
    }

    // The spinner shown after asking for the previous item stays until the next player state
    // callback hides it.
    private fun previous() {
        if (!canPrevious) {
            return
        }
        (activity as PlayerActivity).previous()
        showSpinner()
    }

    // Called by both the next button and the finished countdown, and blocked the same way by
    // canNext.
    private fun next() {
        if (!canNext) {
            return
        }
        (activity as PlayerActivity).next()
        showSpinner()
    }

    // The button stays active only when the container reports a caption index above 0; otherwise
    // it is hidden. The click toggles captions and sets the icon to white or grey from the
    // resulting state.
    private fun configureCCButtons() {
        val ccOn = playerContainer?.ccOn ?: false
        if (ccOn) {
            ccButton.setImageResource(R.drawable.ic_closed_caption_white)
        }

        if ((playerContainer?.ccIndex ?: -1) > 0) {
            ccButton.setOnClickListener {
                playerContainer?.toggleCC()
                if (playerContainer?.ccOn == true) {
                    ccButton.setImageResource(R.drawable.ic_closed_caption_white)
                } else {
                    ccButton.setImageResource(R.drawable.ic_closed_caption_grey)
                }
            }
        } else {
            ccButton.visibility = View.GONE
        }
    }

    // During an ad the info groups and navigation buttons are hidden. Buttons that were removed
    // (has flag false) are never shown again here.
    private fun configureControllerForAds(isPlayingAd: Boolean) {
        val visibility = if (isPlayingAd) {
            View.GONE
        } else {
            View.VISIBLE
        }
        topInfoGroup?.visibility = visibility
        bottomInfoGroup.visibility = visibility
        if (hasPrevious) previousButton.visibility = visibility
        if (hasNext) nextButton.visibility = visibility
        configureCCButtons()
    }

    // These navigation setters touch button views and call requireContext, so they must run after
    // onCreateView while attached.
    fun enablePrev() {
        canPrevious = true
        hasPrevious = true
        previousButton.setImageDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.ic_skip_previous_white
            )
        )
        previousButton.visibility = View.VISIBLE
    }

    fun disablePrev() {
        canPrevious = false
        hasPrevious = true
        previousButton.setImageDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.ic_skip_previous_grey
            )
        )
        previousButton.visibility = View.VISIBLE
    }

    fun removePrev() {
        canPrevious = false
        hasPrevious = false
        previousButton.visibility = View.GONE
    }

    fun enableNext() {
        canNext = true
        hasNext = true
        nextButton.setImageDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.ic_skip_next_white
            )
        )
        nextButton.visibility = View.VISIBLE
    }

    fun disableNext() {
        canNext = false
        hasNext = true
        nextButton.setImageDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.ic_skip_next_grey
            )
        )
        nextButton.visibility = View.VISIBLE
    }

    fun removeNext() {
        canNext = false
        hasNext = false
        nextButton.visibility = View.GONE
    }

    // On the first call the container only gets audio enabled and is stored, and onCreateView
    // attaches it later. On later calls the current container is detached and the new one is
    // attached at once.
    fun setPlayer(playerContainer: PlayerContainer) {
        if (this.playerContainer == null) {
            playerContainer.enableAudio()
            this.playerContainer = playerContainer
            return
        }
        removePlayerContainer()
        setPlayerInternal(playerContainer)
    }

    // Height comes before width, unlike many Android size APIs.
    fun setPlayerSize(
        height: Int,
        width: Int
    ) {
        this.videoHeight = height
        this.videoWidth = width
    }

    fun setTitle(title: String?) {
        this.title = title
    }

    fun setShareData(data: Shareable.Share?) {
        this.shareData = data
    }

    fun setTAG(tag: String) {
        this.TAG = tag
    }

    fun getTAG(): String {
        return TAG
    }

    fun share(data: Shareable.Share) {
        val intent = MlnUriIntents.shareIntent(requireContext(), data)
        requireContext().startActivity(intent)
    }

    // A different bits object sends the old one back to its home parent. The new one is moved into
    // the overlay now if the views exist; otherwise onCreateView moves it.
    fun setAdViewBits(bits: ExoUtils.AdViewBits) {
        if (bits != this.adViewBits) {
            this.adViewBits?.returnToHomeParent()
            this.adViewBits = bits
            if (::adOverlayContainer.isInitialized && ::controller.isInitialized) {
                reparentAdOverlay(adOverlayContainer, controller)
            }
        }
    }

    fun removeAdViewBits() {
        adViewBits?.returnToHomeParent()
        adViewBits = null
    }

    private fun reparentAdOverlay(
        newAdOverlayContainer: ConstraintLayout,
        controller: PlayerControlView
    ) {
        // The controller's index in the container is passed as the position for the ad overlay.
        adViewBits?.setNewParent(
            R.id.video_frame,
            newAdOverlayContainer,
            newAdOverlayContainer.indexOfChild(controller)
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        (activity as? AppCompatActivity)?.supportActionBar?.hide()
        (activity as? AdEnabledActivity)?.setAdsEnabled(false)
        // Landscape and portrait use separate layouts, and both must contain every id looked up
        // below.
        val layout = if (resources.configuration.orientation ==
            Configuration.ORIENTATION_LANDSCAPE
        ) {
            inflater.inflate(R.layout.fragment_video_landscape, container, false)
        } else {
            inflater.inflate(R.layout.fragment_video_portrait, container, false)
        }
        videoFrame = layout.findViewOfType(R.id.video_frame)
        spinner = layout.findViewOfType(R.id.loading_spinner)
        // The spinner is tinted with the app theme's tint filter.
        spinner.indeterminateDrawable.colorFilter = MobileLocalNews.getAppThemeTinter().tintFilter()
        videoFrame.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)
        errorGroup = layout.findViewOfType(R.id.error_group)
        errorSurface = layout.findViewOfType(R.id.error_gif_surface)
        titleView = layout.findViewOfType(R.id.title)
        subtitleView = layout.findViewOfType(R.id.subtitle_view)
        subtitleView.setUserDefaultStyle()
        subtitleView.setUserDefaultTextSize()
        controller = layout.findViewOfType(R.id.controller)
        // Looked up with plain findViewById so that a layout without it leaves the field null
        // instead of failing.
        topInfoGroup = controller.findViewById(R.id.top_info_group)
        bottomInfoGroup = controller.findViewOfType(R.id.bottom_info_group)
        val newAdOverlayContainer =
            layout.findViewOfType<ConstraintLayout>(R.id.constraint_container)
        reparentAdOverlay(newAdOverlayContainer, controller)
        adOverlayContainer = newAdOverlayContainer
        countdownView = controller.findViewOfType(R.id.next_countdown)
        pausePlayFrame = controller.findViewById(R.id.pause_play_frame)
        playAgainButton = controller.findViewOfType(R.id.play_again)
        // Seeking to 0 restarts playback, and hiding play-again right away restores the pause/play
        // controls before any state callback arrives.
        playAgainButton.setOnClickListener {
            playerContainer?.player?.seekTo(0)
            hidePlayAgain()
        }
        durationView = controller.findViewOfType(R.id.duration)
        ccButton = controller.findViewOfType(R.id.closed_caption)
        previousButton = controller.findViewOfType(R.id.previous)
        previousButton.setOnClickListener { previous() }
        nextButton = controller.findViewOfType(R.id.next)
        nextButton.setOnClickListener { next() }
        shareButton = layout.findViewOfType(R.id.share)
        if (shareData == null) {
            shareButton.visibility = View.GONE
        }
        exitButton = layout.findViewOfType(R.id.exit_fullscreen)
        // A fragment created without setPlayer shows the error overlay rather than an empty frame.
        if (playerContainer != null) {
            setPlayerInternal(playerContainer!!)
        } else {
            showError()
        }
        return layout
    }

    // Restores the action bar and ads hidden in onCreateView and releases the container so it can
    // be handed back to the stream.
    override fun onDestroyView() {
        (activity as AppCompatActivity).supportActionBar?.show()
        (activity as? AdEnabledActivity)?.setAdsEnabled(true)
        removePlayerContainer()
        controller.setPlayer(null)
        subtitleView.setCues(null)

        if (errorGroup.visibility == View.VISIBLE) {
            hideError()
        }

        ccButton.setOnClickListener(null)
        exitButton.setOnClickListener(null)
        shareButton.setOnClickListener(null)
        super.onDestroyView()
    }

    // Clearing canNext makes a countdown tick still queued after detach take the blocked path,
    // which returns once activity is null instead of calling next().
    override fun onDetach() {
        canNext = false
        super.onDetach()
    }
}
