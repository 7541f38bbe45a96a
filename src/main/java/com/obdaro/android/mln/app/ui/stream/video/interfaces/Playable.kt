/*
 * An item holds the shared player from setPlayerContainer or resumeMedia until removePlayer;
 * playMedia and pauseMedia act on the video it loaded in between.
 */
package com.obdaro.android.mln.app.ui.stream.video.interfaces

import com.obdaro.android.mln.app.ui.stream.video.PlayerContainer

/**
 * A stream item that can show a video in the stream's shared player: it takes the player, plays
 * and pauses it, and gives it up again.
 */
interface Playable {

    /** Puts the shared player in this item and loads its video. */
    fun setPlayerContainer(playerContainer: PlayerContainer, autoPlay: Boolean, withAudio: Boolean)

    /** Takes the player back (after fullscreen) and carries on with the loaded video. */
    fun resumeMedia(playerContainer: PlayerContainer, autoPlay: Boolean = true)

    fun playMedia()

    fun pauseMedia()

    /** Gives the shared player up so another item can take it. */
    fun removePlayer()
}
