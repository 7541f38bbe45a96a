package com.obdaro.android.mln.audio.views

import android.support.v4.media.session.PlaybackStateCompat
import com.obdaro.android.mln.audio.MediaSessionInteractor
import com.obdaro.android.mln.audio.data.AudioMetadata
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import timber.log.Timber

/**
 * Presenter for standard audio interaction view.
 *
 * Feed this presenter with audio events, commands, interactor, etc and have it translate that into
 * human readable and manipulatable objects for use by the view.  The view is agnostic to "display style" and is
 * instead meant to have actual implementation details deferred to that.
 *
 */
class AudioDashPresenter(val sessionInteractor: MediaSessionInteractor) : MediaSessionInteractor.Listener {

    interface View {
        fun setPosition(positionMs: Int, durationMs: Int)
        fun setMetadata(metadata: AudioMetadata?)
        fun updateState(hasNext: Boolean, hasPrevious: Boolean, isLoading: Boolean, isPlaying: Boolean)
        fun setTimeline(isEnabled: Boolean, isSeekable: Boolean)
        fun releaseSession()
    }


    /**
     * Held weakly so the presenter does not keep a discarded view alive; every publish goes
     * through a null check for that reason.
     */
    private var viewRef: View? by WeakRef(null)

    /**
     * -1 marks no position or duration received yet.
     */
    private var position: Long = -1L
    private var duration: Long = -1L
    private var metadata: AudioMetadata? = null
    private var hasNext: Boolean = false
    private var hasPrevious: Boolean = false
    private var isSeekable: Boolean = false
    private var hasTimeline: Boolean = false
    private var isLoading: Boolean = false
    private var isPlaying: Boolean = false


    /**
     * Attach the view to the presenter; initialization of moving parts begins here.
     *
     * @param view to attach
     */
    fun attachView(view: View) {
        // The interactor is connected before the view is set, so a listener callback arriving
        // during connect is stored but not shown; the publish calls below then push the full
        // cached state.
        sessionInteractor.connect(this)
        this.viewRef = view

        publishState()
        publishMetadata()
        publishTimeline()
        publishPosition()
    }

    /**
     * Detach the view from the presenter; halt updates and release resources.
     */
    fun detachView() {
        this.viewRef = null
        sessionInteractor.disconnect()
    }


    /**
     * Request that the service skip to the previous media item in the queue if availible
     */
    fun skipToPrevious() {
        if (hasPrevious) sessionInteractor.skipToPrevious()
        else {
            Timber.w("Attempting to skip to previous without a previous")
        }
    }

    /**
     * Request that the service skip to the next item in queue if availible
     */
    fun skipToNext() {
        if (hasNext) sessionInteractor.skipToNext()
        else {
            Timber.w("Attempting to skip to next without having a next")
        }
    }

    /**
     * Request seek to the provided position if that operation is valid
     *
     * @param positionMs - millisecond position to seek to
     */
    fun seekTo(positionMs: Long) {
        if (isSeekable) sessionInteractor.seekTo(positionMs)
        else {
            Timber.w("Attempting to seek while un-seekable")
        }
    }

    /**
     * toggle pause/play
     */
    fun pausePlay() {
        if (isPlaying) sessionInteractor.pause()
        else sessionInteractor.play()
    }

    /**
     * Stop all playback and session
     */
    fun stop() {
        sessionInteractor.stop()
    }


    override fun onMetaDataChanged(metadata: AudioMetadata?) {
        this.metadata = metadata

        val duration = metadata?.duration ?: -1

        // Timeline and position are republished only when the duration changes, so repeated
        // metadata for the same item refreshes just the metadata.
        if (duration != this.duration) {
            this.duration = duration
            // A timeline exists only for a known, positive duration; a missing metadata or zero
            // duration hides it and stops position updates.
            hasTimeline = duration > 0

            publishTimeline()
            publishPosition()
        }

        publishMetadata()
    }

    override fun onPositionChanged(position: Long) {
        this.position = position
        publishPosition()
    }

    override fun onStateChanged(state: Int, actions: Long) {
        isLoading = state == PlaybackStateCompat.STATE_BUFFERING
        isPlaying = state == PlaybackStateCompat.STATE_PLAYING
        // Each flag is a bit test against the session's available actions; an absent bit disables
        // the matching command in skipToNext, skipToPrevious and seekTo.
        hasNext = actions and PlaybackStateCompat.ACTION_SKIP_TO_NEXT != 0L
        hasPrevious = actions and PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS != 0L
        isSeekable = actions and PlaybackStateCompat.ACTION_SEEK_TO != 0L
        publishState()
    }

    override fun onSessionDied() {
        // The view decides how to react when the session ends; nothing is cleared here.
        viewRef?.releaseSession()
    }

    private fun publishState() {
        viewRef?.updateState(hasNext, hasPrevious, isLoading, isPlaying)
    }

    private fun publishMetadata() {
        viewRef?.setMetadata(metadata)
    }

    private fun publishTimeline() {
        // isSeekable is sent here but only republished on a duration change or attach; a later
        // change to the seek action alone does not reach the view.
        viewRef?.setTimeline(hasTimeline, isSeekable)
    }

    private fun publishPosition() {
        if (hasTimeline) {
            // Long to Int narrows the values, so positions past Int.MAX_VALUE ms (about 24.8 days)
            // wrap around.
            viewRef?.setPosition(position.toInt(), duration.toInt())
        }
    }
}
