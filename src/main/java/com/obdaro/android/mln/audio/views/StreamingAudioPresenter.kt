/*
 * Decides what the play control does and whether the view shows playing, by comparing its own
 * stream URL with the URL the media session reports. Session callbacks update playingUrl and
 * isPlaying. attach and detach mark the presenter connected and connect or disconnect the current
 * interactor, which setInteractor may swap at any time.
 */
package com.obdaro.android.mln.audio.views

import android.support.v4.media.session.PlaybackStateCompat
import com.obdaro.android.mln.audio.MediaSessionInteractor
import com.obdaro.android.mln.audio.data.AudioMetadata
import com.ixrotor.android.mln.kotlin.extensions.WeakRef

class StreamingAudioPresenter(
        val audioUrl: String
) : MediaSessionInteractor.Listener {
    private var viewRef by WeakRef<View?>(null)

    private var sessionInteractor: MediaSessionInteractor? = null
    private var isConnected = false
    private var isPlaying = false
    private var playingUrl: String? = null

    fun attach(view: View) {
        viewRef = view
        view.setPlaying(isPlaying && playingUrl == audioUrl)
        isConnected = true
        sessionInteractor?.connect(this)
    }

    fun detach() {
        viewRef = null
        isConnected = false
        sessionInteractor?.disconnect()
    }

    fun setInteractor(interactor: MediaSessionInteractor?) {
        val old = sessionInteractor
        sessionInteractor = interactor
        // While detached, the new interactor is only stored; the next attach connects it.
        if (isConnected) {
            old?.disconnect()
            interactor?.connect(this)
        }
    }

    fun togglePlayPause() {
        val interactor = sessionInteractor
        val isSelected = audioUrl == playingUrl

        // For example, if this URL is loaded and paused with an interactor present, play() is
        // called. If nothing is loaded (playingUrl null) or another URL is loaded, the view's
        // startAudio runs instead.
        if (isSelected && (isPlaying || interactor != null)) {
            interactor?.run { if (isPlaying) pause() else play() }
            return
        }

        viewRef?.startAudio()
    }

    override fun onMetaDataChanged(metadata: AudioMetadata?) {
        if (metadata?.url != playingUrl) {
            playingUrl = metadata?.url
        }
    }

    override fun onStateChanged(state: Int, actions: Long) {
        val newPlaying = state == PlaybackStateCompat.STATE_PLAYING
        val wasPlaying = isPlaying
        // isPlaying always follows the session. The view is told only when this presenter's URL is
        // the one loaded and the state actually changed, such as PAUSED to PLAYING for the same
        // URL.
        val shouldSet = playingUrl == audioUrl && newPlaying != wasPlaying

        isPlaying = newPlaying

        if (shouldSet) {
            viewRef?.setPlaying(isPlaying)
        }
    }

    override fun onSessionDied() {
        isPlaying = false
        // Keeps the connected flag only while a view is attached, so a later setInteractor
        // connects at once for a visible view and otherwise waits for the next attach.
        isConnected = viewRef != null
        viewRef?.setPlaying(isPlaying)
    }

    override fun onPositionChanged(position: Long) {  }

    interface View {
        fun setPlaying(isPlaying: Boolean)
        fun startAudio()
    }
}
