/*
 * Reports a Robolectric AudioTrack's playback head as no further than the track's sample rate
 * allows for the time it has spent playing. That time is measured between successive position
 * polls on the uptime clock, and flush sets it back to zero.
 */
package com.obdaro.android.mln

import android.media.AudioTrack
import android.os.SystemClock
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack

/**
 * The device's part: an audio output plays what a track was given at the track's sample rate, on the
 * run's clock, while the track plays. Robolectric's track counts all it was given as played at once,
 * so a player's audio would end as soon as it was written.
 */
@Implements(AudioTrack::class)
class ShadowAudioOutput : ShadowAudioTrack() {
    @RealObject private lateinit var track: AudioTrack
    private var playedMs = 0L
    private var polledAt = -1L

    @Implementation
    override fun getPlaybackHeadPosition(): Int {
        val now = SystemClock.uptimeMillis()
        // Time counts only between two polls made while playing. The first poll (polledAt -1) only
        // starts the clock.
        if (track.playState == AudioTrack.PLAYSTATE_PLAYING && polledAt >= 0) playedMs += now - polledAt
        polledAt = now
        // At 44100 Hz, 500 ms played allows at most 22050 frames, however many were written.
        return minOf(super.getPlaybackHeadPosition().toLong(), playedMs * track.sampleRate / 1000).toInt()
    }

    @Implementation
    override fun flush() {
        super.flush()
        playedMs = 0
    }
}
