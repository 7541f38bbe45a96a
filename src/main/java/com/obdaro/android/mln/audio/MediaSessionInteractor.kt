/*
 * Sends transport commands to a media session through a controller built from its token, and
 * reports metadata, playback state and position back through one listener. Impl registers itself
 * as the controller callback. connect first pushes the current snapshot, and disconnect clears the
 * listener and unregisters. Playback updates are compared with the last values seen, so the
 * listener hears only about changes. NoOp gives each method an empty body.
 */
package com.obdaro.android.mln.audio

import android.content.Context
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import com.obdaro.android.mln.audio.data.AudioMetadata
import com.ixrotor.android.mln.kotlin.extensions.WeakRef

/**
 * Wrapper around [MediaControllerCompat] and [MediaControllerCompat.TransportControls]
 */
interface MediaSessionInteractor {
    fun pause()
    fun play()
    fun stop()
    fun skipToNext()
    fun skipToPrevious()
    fun seekTo(position: Long)
    fun connect(listener: Listener)
    fun disconnect()

    interface Listener {
        fun onMetaDataChanged(metadata: AudioMetadata?)
        fun onSessionDied()
        fun onStateChanged(state: Int, actions: Long)
        fun onPositionChanged(position: Long)
    }

    class Impl(
        context: Context,
        token: MediaSessionCompat.Token
    ) : MediaSessionInteractor, MediaControllerCompat.Callback() {
        private val controller: MediaControllerCompat = MediaControllerCompat(context, token)
        /**
         * Callbacks read this with ?. because it is null before connect and after disconnect.
         */
        private var listener: Listener? by WeakRef(null)
        private var lastState = 0
        private var lastAction = 0L
        /**
         * -1 stands for an unknown position, and a null playback state is mapped to it in
         * onPlaybackStateChanged.
         */
        private var lastPosition = -1L
        override fun connect(listener: Listener) {
            this.listener = listener
            listener.onMetaDataChanged(AudioMetadata.from(controller.metadata))
            // With no playback state yet, no state or position is pushed and the last-seen fields
            // keep their defaults.
            controller.playbackState?.apply {
                listener.onStateChanged(this.state, this.actions)
                listener.onPositionChanged(this.position)
                lastState = this.state
                lastAction = this.actions
                lastPosition = this.position
            }
            // Registered only after the initial push, so the listener gets the current snapshot
            // first.
            controller.registerCallback(this)
        }

        override fun disconnect() {
            listener = null
            controller.unregisterCallback(this)
        }

        override fun skipToPrevious() {
            controller.transportControls.skipToPrevious()
        }

        override fun skipToNext() {
            controller.transportControls.skipToNext()
        }

        override fun seekTo(position: Long) {
            controller.transportControls.seekTo(position)
        }

        override fun pause() {
            controller.transportControls.pause()
        }

        override fun play() {
            controller.transportControls.play()
        }

        override fun stop() {
            controller.transportControls.stop()
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            super.onMetadataChanged(metadata)
            listener?.onMetaDataChanged(AudioMetadata.from(metadata))
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            super.onPlaybackStateChanged(state)
            // A null state collapses to 0, 0 and -1, so losing the state is reported whenever the
            // earlier values differed.
            val pbState = state?.state ?: 0
            val pbActions = state?.actions ?: 0L
            val position = state?.position ?: -1L
            // If the state stays the same but actions go from 6 to 7, onStateChanged fires once
            // with both new values.
            if (lastState != pbState || lastAction != pbActions) {
                listener?.onStateChanged(pbState, pbActions)
            }
            if(lastPosition != position) {
                listener?.onPositionChanged(position)
            }
            // Stored even when nothing changed, so the next callback is compared with the latest
            // values.
            lastState = pbState
            lastAction = pbActions
            lastPosition = position
        }

        override fun onSessionDestroyed() {
            super.onSessionDestroyed()
            listener?.onSessionDied()
        }
    }

    class NoOp : MediaSessionInteractor {
        override fun pause() {}
        override fun play() {}
        override fun stop() {}
        override fun skipToNext() {}
        override fun skipToPrevious() {}
        override fun seekTo(position: Long) {}
        override fun connect(listener: Listener) {}
        override fun disconnect() {}
    }
}
