package com.obdaro.android.mln.audio.players

import android.media.AudioManager
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import timber.log.Timber

/**
 * a player that takes an underlying player and directs playback operations through audio focus
 */
class AudioFocusPlayer(private val audioManager: AudioManager,
                       private val player: SimplePlayer,
                       listener: OnFocusChangeListener) : SimplePlayer, AudioManager.OnAudioFocusChangeListener {

    private var focusState: FocusState = FocusState.NO_FOCUS
    private val listener: OnFocusChangeListener? by WeakRef(listener)
    private var duckRequested = false

    override fun getDurationMs() = player.getDurationMs()

    override fun getPositionMs() = player.getPositionMs()

    override fun getState() = player.getState()

    override fun isSeekable() = player.isSeekable()

    override fun load(uri: String, resume: Boolean) {
        player.load(uri, resume)
    }

    override fun release() {
        player.release()
    }

    override fun play() {
        Timber.d("play requested (%s)", focusState)
        requestFocus()
    }

    override fun pause() {
        Timber.d("pause requested (%s)", focusState)
        player.pause()
        releaseFocus()
    }

    override fun stop() {
        Timber.d("stop requested (%s)", focusState)
        player.stop()
        releaseFocus()
    }

    override fun seek(pos: Long) {
        player.seek(pos)
    }

    override fun duck(duck: Boolean) {
        Timber.d("duck requested (%s)", focusState)
        duckRequested = duck
        // While DUCKING the player must stay ducked; the request is stored and applied by
        // claimFocus when focus returns.
        if (focusState != FocusState.DUCKING) player.duck(duck)
    }

    override fun setListener(listener: SimplePlayer.Listener) {
        player.setListener(listener)
    }

    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> {
                // claim focus, if we did not already
                Timber.d("Audio focus granted to listener, reverting control to player")
                // claimFocus will reestablish the previous duck state
                claimFocus()
            }
            AudioManager.AUDIOFOCUS_LOSS -> {
                // Losing audio focus for an unknown amount of time.
                Timber.d("Audio focus lost, alerting that the user is doing something that got focus for indeterminate duration")
                // REQUESTED rather than NO_FOCUS keeps the focus listener registered, so a later
                // GAIN resumes through claimFocus and releaseFocus still abandons it.
                focusState = FocusState.REQUESTED
                listener?.onFocusLost()
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                // Losing audio focus for a short time. We will pause the player, hoping that when the user hits play again,
                // focus will come back
                Timber.d("Audio focus lost transient, pausing player")
                focusState = FocusState.REQUESTED
                // The player is paused directly, not through pause(), so focus is kept requested
                // and a later GAIN restarts playback.
                player.pause()
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                Timber.d("Audio focus lost but can duck")
                // we are right to continue playing, duck the volume
                focusState = FocusState.DUCKING
                player.duck(true)
            }
        }
    }

    private fun requestFocus() {
        // Only requests from NO_FOCUS; in REQUESTED a pending request is already waiting, and in
        // GRANTED or DUCKING play does not call the player again.
        if (focusState == FocusState.NO_FOCUS) {
            // if focus is not granted right away, playback starts later from onAudioFocusChange
            Timber.d("Requesting Audio focus")
            if (audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                // we never got blocked, so we will just go ahead and actually resume our player and signal our listener
                // that we have focus.
                claimFocus()
            } else {
                // we were unable to request focus
                focusState = FocusState.REQUESTED
            }
        }
    }

    private fun releaseFocus() {
        if (focusState != FocusState.NO_FOCUS) {
            Timber.d("Releasing audio focus per request")
            audioManager.abandonAudioFocus(this)
        }

        // Listeners hear only a real release; pausing with no focus sends nothing.
        val shouldNotify = focusState != FocusState.NO_FOCUS

        focusState = FocusState.NO_FOCUS

        if (shouldNotify) listener?.onFocusChanged(false)
    }

    private fun claimFocus() {
        Timber.d("Playing player as requested with audio focus")
        // A GAIN after DUCKING notifies again because the state was not GRANTED; repeated GAIN
        // while GRANTED does not.
        val shouldNotify = focusState != FocusState.GRANTED

        focusState = FocusState.GRANTED
        // start our player again , letting the underlying player handle duck
        player.duck(duckRequested)
        player.play()

        // let the listener know that we have playback capabilities again
        if (shouldNotify) listener?.onFocusChanged(true)
    }

    private enum class FocusState {
        NO_FOCUS,
        REQUESTED,
        GRANTED,
        DUCKING,
    }

    interface OnFocusChangeListener {
        /**
         * called when audio focus is gained or released
         */
        fun onFocusChanged(hasFocus: Boolean)

        /**
         * called when focus has been lost for an indeterminate duration
         */
        fun onFocusLost()
    }
}
