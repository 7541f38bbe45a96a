package com.obdaro.android.mln.audio.players

/**
 * Common real player interface.  Essentially follows the logical concepts from android
 * media player, though only encompasses what we currently need from a player
 * - load: Loads a given media url, whether it's backed by an HLS (stream) or from file
 * - play, pause, stop: Self explanatory playback control
 * - seek: Change position in current stream.
 * - isSeekable: Whether the current stream can be seeked
 * - getDuration: Get duration of current stream
 * - getPositionMs: Get position of current stream
 * - release: Free up player resources once done
 */
interface SimplePlayer {

    interface Listener {
        fun onPlayerStateChanged(state: State)
    }

    /**
     * ERROR is set on resolver or player failures; IDLE covers both a cleared player and one with
     * nothing prepared.
     */
    enum class State {
        IDLE,
        LOADING,
        PAUSED,
        PLAYING,
        ENDED,
        ERROR
    }


    fun getPositionMs(): Long

    fun getDurationMs(): Long

    fun isSeekable(): Boolean

    fun getState(): State

    fun setListener(listener: Listener)

    fun load(uri: String, resume: Boolean)

    fun play()

    fun pause()

    fun stop()

    fun release()

    fun seek(pos: Long)

    fun duck(duck: Boolean)

    companion object Constants {
        // Returned by position and duration getters when the value cannot be determined.
        const val UNKNOWN_TIME = -1L
    }
}
