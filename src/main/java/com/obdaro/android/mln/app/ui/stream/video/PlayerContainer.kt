/*
 * Wraps one ExoPlayer with the TextureView it draws into, so the pair can move between parent
 * views and be driven from a player screen. Player events update the shared flags. Reaching ready
 * clears switchingVideo and applies the muted or unmuted volume, and an error while attached
 * schedules next() after a delay. next() and previous() go to the hosting Context only when it is
 * a PlayerActivity, and switchingVideo makes a second next() a no-op until playback is ready or
 * fails. destroy() undoes init and releases the player.
 */
package com.obdaro.android.mln.app.ui.stream.video

import android.content.Context
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.TextureView
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import com.obdaro.android.mln.app.ui.stream.video.interfaces.PlayerActivity
import com.obdaro.android.mln.video.ExoUtils
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.text.TextOutput
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter

import java.util.Timer
import java.util.TimerTask

@Suppress("DEPRECATION", "MemberVisibilityCanBePrivate")
class PlayerContainer(
    val context: Context,
    val textureView: TextureView,
    val player: SimpleExoPlayer,
    private val trackSelector: DefaultTrackSelector,
    val bandwidthMeter: DefaultBandwidthMeter
) {
    /**
     * Receives ad taps and skips forwarded by adEventListener; it is registered through
     * setController.
     */
    interface OnAdTappedListener {
        fun onAdTapped()
        fun onAdSkipped()
    }

    var autoPlay = false
    /**
     * Index of the closed-caption track, or -1 when none was found; recomputed on each track
     * change.
     */
    var ccIndex = -1
    /**
     * Set from the result of ExoUtils.enableTextTrack, so it follows whether the last switch
     * succeeded.
     */
    var ccOn = false
    /**
     * Set by viewHolderAttached and cleared by viewHolderDetached; playback errors are ignored
     * while it is false.
     */
    var attached = false
    /**
     * Set by mute() and enableAudio(); read when playback becomes ready to choose volume 1 with a
     * focus request, or volume 0.
     */
    var audioOn = false
    /**
     * Ducking halves the volume; a full GAIN restores volume 1 and resumes, while transient gains
     * only resume.
     */
    private val audioListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                player.volume = 0.5f
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                player.playWhenReady = false
            }
            AudioManager.AUDIOFOCUS_LOSS -> {
                player.playWhenReady = false
            }
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK -> {
                player.playWhenReady = true
            }
            AudioManager.AUDIOFOCUS_GAIN -> {
                player.volume = 1f
                player.playWhenReady = true
            }
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT -> {
                player.playWhenReady = true
            }
        }
    }
    /**
     * Set by an error while attached; cleared by next(), by detaching, and by a track change with
     * no track groups.
     */
    var errored = false
    /**
     * True from a next() or previous() hand-off until the player reaches STATE_READY with
     * playWhenReady, or reports an error.
     */
    var switchingVideo = false


    companion object {
        /**
         * Builds a new meter, player, track selector and TextureView for each container; the same
         * meter goes to ExoUtils and into the container.
         */
        @JvmStatic
        fun buildContainer(context: Context): PlayerContainer {

            val bandwidthMeter = DefaultBandwidthMeter.Builder(context).build()
            val (exoPlayer, trackSelector) = ExoUtils.buildPlayerBits(context, bandwidthMeter)
            val textureView = TextureView(context)

            return PlayerContainer(context, textureView, exoPlayer, trackSelector, bandwidthMeter)
        }
    }

    private val playerEventListener: Player.EventListener = object : Player.EventListener {
        override fun onTracksChanged(
            trackGroups: TrackGroupArray,
            trackSelections: TrackSelectionArray
        ) {
            // Reset first so an empty track list leaves captions marked unavailable.
            ccIndex = -1
            if (trackGroups.length > 0) {
                ccIndex = ExoUtils.findClosedCaptionsIndex(player, trackSelector)
                // Re-applies captions to the new tracks when they were on before the change.
                if (ccIndex > 0 && ccOn)
                    enableCC()
            } else {
                errored = false
            }
        }

        override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {}

        // Errors only count while a view holder is attached. Any pending skip is replaced by one
        // that calls next() on the main thread after 4000 ms.
        override fun onPlayerError(error: ExoPlaybackException) {
            if (attached) {
                errored = true
                switchingVideo = false
                // Move on to the next video shortly after a playback error
                try {
                    // A cancelled java.util.Timer cannot schedule again, so the old pending task
                    // is cancelled and a new Timer takes its place.
                    cancelNext()
                    timer = Timer()
                    timer.schedule(object : TimerTask() {
                        override fun run() {
                            // TimerTask runs on the timer's own thread; posting to the main looper
                            // keeps next() and the activity call on the UI thread.
                            Handler(Looper.getMainLooper()).post { next() }
                        }
                    }, 4000L)
                } catch (e: Exception) {
                }
            }
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            if (playWhenReady) {
                // While playing, the controller hides after the default timeout; when paused, a
                // timeout of 0 keeps it shown.
                controller?.showTimeoutMs = PlayerControlView.DEFAULT_SHOW_TIMEOUT_MS
                if (playbackState == Player.STATE_READY) {
                    switchingVideo = false
                    if (audioOn) {
                        val audioManager =
                            (context as AppCompatActivity).getSystemService(
                                Context.AUDIO_SERVICE
                            ) as AudioManager
                        audioManager.requestAudioFocus(
                            audioListener,
                            AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN
                        )
                        player.volume = 1f
                    } else {
                        // Muting is applied again at each ready state, so a new item starts silent
                        // even after focus callbacks raised the volume.
                        player.volume = 0f
                    }
                }
            }
            if (!playWhenReady) {
                controller?.showTimeoutMs = 0
            }
        }
    }

    /**
     * The view fills and centers in its parent; the listener added here is removed in destroy().
     */
    init {
        val frameLayoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        frameLayoutParams.gravity = Gravity.CENTER
        textureView.elevation = 0f
        textureView.layoutParams = frameLayoutParams
        player.setVideoTextureView(textureView)
        player.addListener(playerEventListener)
    }

    private fun disableCC() {
        // enableTextTrack reports success, so ccOn stays true only if disabling failed.
        ccOn = !ExoUtils.enableTextTrack(trackSelector, ccIndex, false)
    }

    private fun enableCC() {
        // Clears any current text track first, then turns on ccIndex; ccOn ends as the result of
        // enabling.
        disableCC()
        ccOn = ExoUtils.enableTextTrack(trackSelector, ccIndex, true)
    }

    fun next() {
        // Example: autoPlay true, switchingVideo false, context a PlayerActivity: activity.next()
        // runs and switchingVideo becomes true, so another call before the player is ready does
        // nothing.
        if (autoPlay && !switchingVideo) {
            errored = false
            (context as? PlayerActivity)?.let {
                it.next()
                switchingVideo = true
            }
        }
    }

    /**
     * Set only through setController; cleared in destroy().
     */
    var controller:PlayerControlView? = null
        private set
    private var adTappedListener:OnAdTappedListener? = null

    fun setController(controllerView: PlayerControlView?,onAdTappedListener: OnAdTappedListener?){
        controller = controllerView
        adTappedListener = onAdTappedListener
    }

    fun addListener(playerEventListener: Player.EventListener){
        player.addListener(playerEventListener)
    }

    fun removeListener(playerEventListener: Player.EventListener){
        player.removeListener(playerEventListener)
    }

    private var textureParent:ViewGroup? = null

    /**
     * Moves the TextureView to index 0 of a new parent, behind its other children; the same parent
     * returns early. Clearing and setting the texture view again makes the player bind to it after
     * the move.
     */
    fun setTextureParent(newParentView: ViewGroup){
        textureParent?.let { parentView ->
            if (newParentView != parentView){
                parentView.removeView(textureView)
            } else return
        }

        newParentView.addView(textureView,0)
        player.setVideoTextureView(null)
        player.setVideoTextureView(textureView)
        textureParent = newParentView
    }





    fun setTextOutput(textOutput: TextOutput){
       player.addTextOutput(textOutput)
    }

    fun removeTextOutput(textOutput: TextOutput){
        player.removeTextOutput(textOutput)
    }

    /**
     * Replaced on each error-driven skip; cancelNext() stops whatever task it holds.
     */
    private var timer = Timer()

    fun cancelNext(){
        timer.cancel()
        timer.purge()
    }

    /**
     * Clearing errored lets a reattached holder start without the flag.
     */
    fun viewHolderDetached() {
        attached = false
        errored = false
    }

    fun viewHolderAttached() {
        attached = true
    }

    var currentPosition:Long = 0L

    fun previous() {
        // Unlike next(), this ignores autoPlay and switchingVideo and hands off whenever the host
        // is a PlayerActivity.
        val activity = if (context is PlayerActivity) context else null
        if (activity != null) {
            activity.previous()
            switchingVideo = true
        }
    }

    fun toggleCC() {
        // Does nothing while no caption track is known (ccIndex -1).
        if (ccIndex >= 0) {
            if (ccOn)
                disableCC()
            else
                enableCC()
        }

    }

    /**
     * The volume changes at once; audioOn decides the volume applied at the next ready state.
     */
    fun mute() {
        audioOn = false
        player.volume = 0f
    }

    fun enableAudio() {
        audioOn = true
        player.volume = 1f
    }

    /**
     * Gives up the focus requested in onPlayerStateChanged, using the same listener.
     */
    fun releaseAudio() {
        (context as AppCompatActivity).getSystemService(Context.AUDIO_SERVICE)
            .let { audioManager -> (audioManager as AudioManager).abandonAudioFocus(audioListener) }
    }

    fun playing():Boolean{
        return player.playWhenReady
    }

    /**
     * Stops the pending skip, drops callbacks, gives up audio focus, detaches the listener and
     * view, then releases the player; the container is not usable afterwards.
     */
    fun destroy(){
        cancelNext()
        adTappedListener = null
        controller = null
        releaseAudio()

        player.removeListener(playerEventListener)

        textureParent?.removeView(textureView)
        textureParent = null
        player.clearVideoTextureView(textureView)

        player.release()
    }

    /**
     * Forwards taps and skips to adTappedListener; a LOG event whose adData type is adPlayError
     * binds the TextureView to the player again.
     */
    val adEventListener = AdEvent.AdEventListener {
        when (it.type) {
            AdEvent.AdEventType.TAPPED -> {
                adTappedListener?.onAdTapped()
            }
            AdEvent.AdEventType.SKIPPED -> {
                adTappedListener?.onAdSkipped()
            }
            AdEvent.AdEventType.LOG -> {
                if (it.adData["type"] == "adPlayError") {
                    player.setVideoTextureView(textureView)
               }
            }
            else -> { }
        }
    }
}
