/*
 * Routes an ExoPlayer's play and pause requests through Android audio focus. A play request asks
 * RxAudioManager for music-stream focus, and the player only starts once a GAINED event arrives,
 * unless focus is already held. One SimpleFocusPlayer wraps whichever player was dispatched last.
 * Dispatching for a different player tears down the old wrapper's focus subscription and ducking.
 * The context is held weakly, and once it is gone every dispatch forces a pause.
 */
package com.obdaro.android.mln.video

import android.content.Context
import android.media.AudioManager
import com.google.android.exoplayer2.ControlDispatcher
import com.google.android.exoplayer2.DefaultControlDispatcher
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.obdaro.android.mln.video.RxAudioManager.AudioFocus
import kotlin.properties.Delegates.observable
import rx.Subscription
import timber.log.Timber

/**
 * ControlDispatcher designed to request audio focus before a player begins playing audio.
 *
 * After [release] is called, or the context is collected, any attempt by an ExoPlayer to play will be paused.
 */
class AudioFocusDispatcher(context: Context)
    : ControlDispatcher by DefaultControlDispatcher() {
    private val id: String by lazy { "AudioFocusDispatcher(${hashCode().toString(16)})" }

    /**
     * Always returns true. When focus is not yet held, play leaves playWhenReady untouched, and
     * playback starts later from onFocusChanged.
     */
    override fun dispatchSetPlayWhenReady(player: Player, playWhenReady: Boolean): Boolean {
        val context = contextRef
        when {
            context == null -> {
                Timber.i("%s called after clear or contextCollected, playWhenReady=%B player=%s", id, playWhenReady, player)
                player.playWhenReady = false
                clear()
            }
            // The `!= true` check also matches a null focusPlayer, so the first dispatch creates
            // the wrapper.
            focusPlayer?.isSamplePlayer(player) != true -> {
                Timber.v("%s setting new player %s", id, player)
                // Resets the old wrapper's ducking, restoring its volume to 1f, and drops its
                // focus subscription before it is replaced.
                focusPlayer?.clearAll()
                focusPlayer = SimpleFocusPlayer(player)

                if (playWhenReady) {
                    focusPlayer?.play(context)
                } else {
                    focusPlayer?.pause()
                }
            }
            playWhenReady -> focusPlayer?.play(context)
            else -> focusPlayer?.pause()
        }

        return true
    }

    /**
     * Set to null by release, after which the first branch of dispatchSetPlayWhenReady handles
     * every call.
     */
    private var contextRef: Context? by WeakRef(context)
    private var focusPlayer: SimpleFocusPlayer? = null

    fun clear() {
        Timber.d("%s cleared", id)
        focusPlayer?.clearAll()
        focusPlayer = null
    }

    fun release() {
        Timber.d("%s released and will no longer be usable", id)
        clear()
        contextRef = null
    }

    internal class SimpleFocusPlayer constructor(val player: Player) {
        /**
         * Ducking halves volume only for SimpleExoPlayer. Other Player types only get a warning
         * logged.
         */
        private var isDucking by observable(false) { _, oldValue, isDucking ->
            // Only react when the ducking state actually changes
            if (oldValue != isDucking) {
                (player as? SimpleExoPlayer)?.apply {
                    if (isDucking) {
                        volume = 0.5f
                    } else {
                        volume = 1f
                    }
                } ?: Timber.w("Ducking audio is disabled because AudioFocusDispatcher dispatched a non SimpleExoPlayer (request isDucking=$isDucking)")
            }
        }
        /**
         * Null means no focus is held or requested. Play then issues a new request unless this is
         * GAINED.
         */
        private var focus: AudioFocus? = null
        private var focusSub: Subscription? = null

        fun isSamplePlayer(player: Player) = this.player == player

        fun play(context: Context) {
            // For example, after LOST_TRANSIENT this branch is skipped, so a new focus request is
            // made.
            if (focus == AudioFocus.GAINED) {
                player.playWhenReady = true
            } else {
                requestFocus(context)
            }
        }

        fun pause() {
            player.playWhenReady = false
            clearFocus()
        }

        fun clearAll() {
            isDucking = false
            clearFocus()
        }

        private fun requestFocus(context: Context) {
            // Cancels any earlier request so only one subscription delivers focus callbacks.
            focusSub?.unsubscribe()
            focusSub = RxAudioManager
                    .request(context, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                    .subscribe(this::onFocusChanged)
        }

        private fun clearFocus() {
            focus = null
            focusSub?.unsubscribe()
            focusSub = null
        }

        private fun onFocusChanged(focus: AudioFocus) {
            Timber.d("Audio Focus changed for player %s (%s -> %s)", player, this.focus, focus)
            this.focus = focus

            when (focus) {
                // The subscription is kept, so a later GAINED resumes playback. LOST clears it, so
                // nothing resumes until the next play.
                AudioFocus.LOST_TRANSIENT -> player.playWhenReady = false
                AudioFocus.LOST -> {
                    player.playWhenReady = false
                    clearFocus()
                }
                AudioFocus.GAINED -> {
                    player.playWhenReady = true
                    // Regaining focus undoes ducking from an earlier LOST_CAN_DUCK.
                    isDucking = false
                }
                AudioFocus.LOST_CAN_DUCK -> isDucking = true
            }
        }
    }
}
