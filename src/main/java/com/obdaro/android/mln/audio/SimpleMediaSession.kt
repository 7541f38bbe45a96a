/*
 * Connects a SimplePlayer and a playlist of PlayableAudioEntry items to an Android
 * MediaSessionCompat, so system media controls and the app share one playback model. Commands
 * arrive through the public methods or the nested Callback. Each public method first checks the
 * action against the last published PlaybackStateCompat, then calls a private step that changes
 * userState, drives the player and throws if the state forbids it. Every change ends in
 * updateSessionState, which republishes state and actions only when they differ. A one-second
 * main-thread timer keeps the position fresh during playback, and player events come back through
 * onPlayerStateChanged.
 */
package com.obdaro.android.mln.audio

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import com.obdaro.android.mln.analytics.usecases.CustomEventDataMapper
import com.obdaro.android.mln.analytics.usecases.TrackEventUseCase
import com.obdaro.android.mln.audio.data.PlayableAudioEntry
import com.obdaro.android.mln.audio.players.SimplePlayer
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.mlndata.content.impl.MediaItem
import com.ixrotor.android.mln.kotlin.extensions.WeakRef

import java.util.concurrent.TimeUnit

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

import timber.log.Timber

/**
 * Uses the [MediaSessionCompat] API to build a simple Media session
 */

class SimpleMediaSession(
        val context: Context,
        private val player: SimplePlayer
) : SimplePlayer.Listener {

    companion object {
        /**
         * Custom metadata key, prefixed with the class's canonical name to keep it apart from the
         * standard MediaMetadataCompat keys; updateMetadata stores the entry's locationUri under
         * it.
         */
        @JvmStatic
        val METADATA_AUDIO_NAV_URL = "${SimpleMediaSession::class.java.canonicalName}.METADATA_AUDIO_NAV_URL"
    }
    /**
     * Tracks what the user asked for, separate from SimplePlayer.State, which is what the player
     * is doing; getAvailableActions decides from this value, getPlaybackStateEvent from the
     * player's.
     */
    enum class UserState {
        IDLE,       // no playlist set
        PLAYING,    // user desires the player to be playing
        PAUSED,     // user desires player to be paused
        STOPPED     // user would like player to stop
    }
    /**
     * Nullable and read through the WeakRef delegate; recordAudioPlayedMetric records nothing when
     * it yields null.
     */
    private val contextRef: Context? by WeakRef(context)
    /**
     * Audio URL of the last entry whose play was recorded, so pausing and playing the same entry
     * again records it only once.
     */
    private var lastAudioEventUrl : String? = null

    val mediaSession : MediaSessionCompat
    private var positionUpdateSub: Subscription? = null
    /**
     * Second argument to player.load. updateSessionState sets it true once the player reports a
     * known position, and load and setActiveEntry reset it, so only reloading the same entry after
     * a stop passes true.
     */
    private var attemptResume = false
    var userState = UserState.IDLE
        private set
    /**
     * load clears and refills this list, so later changes to the caller's list do not reach it.
     */
    private var playlist = mutableListOf<PlayableAudioEntry>()
    /**
     * Index of the active entry; -1 means none, as after setIdle.
     */
    private var playIndex = -1
    private var metadata = MediaMetadataCompat.Builder().build()

    /**
     * Last published state, starting as STATE_NONE with no actions, so every public command is
     * logged as unsupported until the first updateSessionState; supportsAction reads this value,
     * not a fresh computation.
     */
    private var sessionState: PlaybackStateCompat = PlaybackStateCompat.Builder()
            .setState(PlaybackStateCompat.STATE_NONE, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1f)
            .build()

    init {
        player.setListener(this)
        // Android 12 (S) and later require the PendingIntent mutability to be stated, hence
        // FLAG_IMMUTABLE there; FLAG_CANCEL_CURRENT replaces an earlier intent with the same
        // request code.
        val flag = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_CANCEL_CURRENT
            }
            else -> PendingIntent.FLAG_CANCEL_CURRENT
        }
        val pending = PendingIntent
                .getBroadcast(context, 0, Intent(Intent.ACTION_MEDIA_BUTTON), flag)

        // The Callback routes framework transport controls back into this class; the flags let the
        // session receive media buttons and transport controls.
        mediaSession = MediaSessionCompat(context, this::class.java.simpleName, null, pending).apply {
            isActive = true
            setCallback(SimpleMediaSession.Callback(this@SimpleMediaSession))
            setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)
        }
    }
    /**
     * Replaces the playlist. startIndex must lie inside a non-empty list; with 3 entries, 0 to 2
     * pass and 3 fails the require with IllegalArgumentException. An empty list makes the session
     * IDLE, otherwise the chosen entry becomes active.
     */
    fun load(entries : List<PlayableAudioEntry>, startIndex : Int = 0) {
        Timber.v("Loading player with startIndex = $startIndex : $entries")
        require(entries.isEmpty() || (startIndex >= 0 && startIndex < entries.size)) {
            "Invalid playlist starting index $startIndex (playlist size = ${entries.size})"
        }
        attemptResume = false
        playlist.clear()
        playlist.addAll(entries)
        if (playlist.isEmpty()) {
            setIdle()
        } else {
            setActiveEntry(startIndex)
        }
    }

    /**
     * Public commands share one shape: the guard uses the published actions, which match the
     * states each private step accepts, so a stale request is logged instead of throwing.
     */
    fun pause() {
        if (supportsAction(PlaybackStateCompat.ACTION_PAUSE)) pausePlayer()
        else log("Unsupported action request to pause")
    }
    fun play() {
        if (supportsAction(PlaybackStateCompat.ACTION_PLAY)) playPlayer()
        else log("Unsupported action request to play")
    }

    /**
     * Toggles on userState, not the player's state, so a track still buffering after play counts
     * as playing and gets paused.
     */
    fun playPause() {
        if (!supportsAction(PlaybackStateCompat.ACTION_PLAY_PAUSE)) log("Unsupported action request to playPause")
        else if (userState == UserState.PLAYING) pausePlayer()
        else playPlayer()
    }

    fun seek(position : Long) {
        if (supportsAction(PlaybackStateCompat.ACTION_SEEK_TO)) seekPlayer(position)
        else log("Unsupported action request to seek to $position")
    }
    /**
     * The skip actions are published only when the target index exists; at index 2 of 3 entries
     * next is refused and logged, so setActiveEntry does not throw here.
     */
    fun skip(next : Boolean = true) {
        val action = if (next) PlaybackStateCompat.ACTION_SKIP_TO_NEXT else PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
        val index = if (next) playIndex + 1 else playIndex - 1
        if (supportsAction(action)) setActiveEntry(index)
        else log("Unsupported action request to skip to $index, playlist size = ${playlist.size}")
    }

    fun stop() {
        if (supportsAction(PlaybackStateCompat.ACTION_STOP)) stopPlayer()
        else log("Unsupported action request to stop")
    }

    /**
     * The timer is stopped last, so no further tick calls updateSessionState on the released
     * player and session.
     */
    fun release() {
        mediaSession.isActive = false
        player.release()
        mediaSession.release()
        stopPositionUpdates()
    }

    /**
     * On ENDED, moves to the next entry if one exists, otherwise stops; the state is republished
     * either way.
     */
    override fun onPlayerStateChanged(state: SimplePlayer.State) {
        if (state == SimplePlayer.State.ENDED) {
            if (supportsAction(PlaybackStateCompat.ACTION_SKIP_TO_NEXT)) skip(next = true)
            else stop()
        }
        updateSessionState()
    }

    /**
     * Bitmask test, true only if every bit of action is in the published actions; infix and binds
     * tighter than ==.
     */
    private fun supportsAction(action: Long): Boolean =
            sessionState.actions and(action) == action

    /**
     * The player is stopped and playIndex becomes -1 before metadata and state are republished.
     */
    private fun setIdle() {
        Timber.v("Setting session as idle")
        userState = UserState.IDLE
        player.stop()
        playIndex = -1
        updateMetadata()
        updateSessionState()
    }

    /**
     * Throws IllegalStateException for an index outside the playlist. From IDLE or STOPPED only
     * the index moves and the state becomes STOPPED, so nothing loads until play. From PAUSED or
     * PLAYING the new URL loads at once, without resume, and the user state is kept.
     */
    private fun setActiveEntry(index: Int) {
        Timber.v("Setting active Entry to $index (${playlist.size})")
        if (playlist.isEmpty() || index < 0 || index >= playlist.size) {
            throw IllegalStateException("Unable to set active entry outside playlist bounds (index=$index, size=${playlist.size}")
        }
        attemptResume = false
        playIndex = index
        when(userState) {
            UserState.STOPPED,
            UserState.IDLE -> userState = UserState.STOPPED
            UserState.PAUSED,
            UserState.PLAYING -> {
                val audioUri = playlist[playIndex].audioUrl
                player.load(audioUri, attemptResume)
            }
        }
        updateMetadata()
        updateSessionState()
    }

    /**
     * ACTION_PAUSE is published only in PLAYING, so pause() does not reach this throw while
     * sessionState is current.
     */
    private fun pausePlayer() {
        if (userState != UserState.PLAYING) {
            throw IllegalStateException("Unable to pause a player that is not running")
        }
        userState = UserState.PAUSED
        player.pause()
        updateSessionState()
    }

    /**
     * Accepts STOPPED and PAUSED only. From STOPPED the active entry is loaded first, resuming if
     * a position was seen since it became active; from PAUSED the player just plays.
     */
    private fun playPlayer() {
        Timber.v("Playing player")
        if (userState == UserState.IDLE || userState == UserState.PLAYING) {
            throw IllegalStateException("Unable to pause the session when the user state is $userState")
        }
        if (userState == UserState.STOPPED) {
            val audioUri = playlist[playIndex].audioUrl
            player.load(audioUri, attemptResume)
        }
        userState = UserState.PLAYING
        player.play()
        updateSessionState()
    }

    /**
     * Needs PAUSED or PLAYING and a seekable player, the same conditions under which
     * ACTION_SEEK_TO is published.
     */
    private fun seekPlayer(position: Long) {
        Timber.v("seeking player to position $position")
        if (userState == UserState.IDLE || userState == UserState.STOPPED || !player.isSeekable()) {
            throw IllegalStateException("Unable to seek player user=${userState}, seekable=${player.isSeekable()}")
        }
        player.seek(position)
        updateSessionState()
    }

    /**
     * playIndex is kept, so a later play reloads the same entry.
     */
    private fun stopPlayer() {
        Timber.v("stopping player")
        if (userState == UserState.IDLE || userState == UserState.STOPPED) {
            throw IllegalStateException("Unable to stop player when userState = $userState")
        }
        player.stop()
        userState = UserState.STOPPED
        updateSessionState()
    }

    /**
     * Rebuilds metadata for the active entry and pushes it to the session. The early return
     * compares the entry's audioUrl with the current metadata's media id; with an empty playlist
     * entry is null, so the call ends there while that id is also null.
     */
    private fun updateMetadata() {
        val entry = if (playlist.isEmpty()) null else playlist[playIndex]
        if (entry?.audioUrl == metadata.description.mediaId) return
        metadata = MediaMetadataCompat.Builder().apply {
            if (entry != null) {
                putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, entry.audioUrl)
                putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, entry.imageUrl)
                putString(MediaMetadataCompat.METADATA_KEY_AUTHOR, entry.author)
                putString(MediaMetadataCompat.METADATA_KEY_TITLE, entry.title)
                putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, entry.title)
                putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, entry.author)
                // May be SimplePlayer.UNKNOWN_TIME right after a load; startPositionUpdates calls
                // this method again once playback runs with a known duration.
                putLong(MediaMetadataCompat.METADATA_KEY_DURATION, player.getDurationMs())
                putString(METADATA_AUDIO_NAV_URL, entry.locationUri.asStringUrl())
            }
        }.build().also {
            metadata = it
            Timber.d("setting metadata uri=%s icon=%s title=%s subtitle=%s duration=%s navuri=%s",
                it.description.mediaUri, metadata.description.iconUri,
                metadata.description.title, metadata.description.subtitle,
                metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION),
                metadata.getString(METADATA_AUDIO_NAV_URL))
            mediaSession.setMetadata(it)
        }
    }

    /**
     * Maps the player state, recomputes actions from userState and reads the position. It
     * publishes only when one of these differs from sessionState. The timer runs only while the
     * published state is playing and the duration is known.
     */
    private fun updateSessionState() {
        val actions = getAvailableActions()
        val state = getPlaybackStateEvent()
        var position = player.getPositionMs()
        Timber.d("updating session state player=${player.getState()} state=$state position=$position")
        // An unknown time becomes the framework's PLAYBACK_POSITION_UNKNOWN; any known position
        // marks the entry as resumable.
        if (position == SimplePlayer.UNKNOWN_TIME) {
            position = PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN
        }
        else {
            attemptResume = true
        }
        // report player played
        if (state == PlaybackStateCompat.STATE_PLAYING && state != sessionState.state) {
            // Fires only on the change into STATE_PLAYING, compared with the previously published
            // state, not on every timer tick.
            recordAudioPlayedMetric()
        }
        // During playback the position moves between ticks, so this passes about once a second; a
        // repeat call with unchanged values publishes nothing.
        if (actions != sessionState.actions || position != sessionState.position
                || state != sessionState.state) {
             PlaybackStateCompat.Builder().run {
                setState(state, position, 1f)
                setActions(actions)
                build().also {
                    this@SimpleMediaSession.sessionState = it
                    mediaSession.setPlaybackState(it)
                    if (sessionState.state == PlaybackStateCompat.STATE_PLAYING && player.getDurationMs() != SimplePlayer.UNKNOWN_TIME) {
                        startPositionUpdates()
                    } else {
                        stopPositionUpdates()
                    }
                }
            }
        }
    }

    /**
     * A live subscription is kept, so repeated calls run at most one timer. An error is only
     * logged, and it ends the interval.
     */
    private fun startPositionUpdates() {
        if (positionUpdateSub == null || positionUpdateSub?.isUnsubscribed == true) {
            Timber.d("startingPosition updates with duration = ${player.getDurationMs()}")
            updateMetadata()
            positionUpdateSub = Observable.interval(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                    .subscribe({
                        updateSessionState()
                    }, { Timber.e(it, "position update observable failed") })
        }
    }
    /**
     * The field stays set; startPositionUpdates sees isUnsubscribed and creates a new timer.
     */
    private fun stopPositionUpdates() {
        positionUpdateSub?.unsubscribe()
    }

    /**
     * Example: with 3 entries maxIndex is 2, so index 0 offers next only, index 1 both skips and
     * index 2 previous only.
     */
    private fun getAvailableActions(): Long {
        var actions = 0L
        val maxIndex = playlist.size - 1
        // Skip actions
        if (playIndex < maxIndex) {
            // Addition equals or here because the skip flags are distinct single bits.
            actions += PlaybackStateCompat.ACTION_SKIP_TO_NEXT
        }
        if (playIndex > 0 ) {
            actions += PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
        }

        // Seeking is only offered while paused or playing
        val seekAction = if (player.isSeekable()) PlaybackStateCompat.ACTION_SEEK_TO else 0L

        return when (userState) {
             // Pause, stop and seek are left out because pausePlayer, stopPlayer and seekPlayer
             // throw in STOPPED.
             UserState.STOPPED -> {
                // Play, Play/Pause
                // and Skips
                actions or
                        PlaybackStateCompat.ACTION_PLAY or
                        PlaybackStateCompat.ACTION_PLAY_PAUSE
            }
            // After setIdle playIndex is -1, so this yields 0 and nothing is offered until a
            // playlist is loaded.
            UserState.IDLE -> {
                if ( playIndex >= 0 && playIndex < playlist.size ) {
                    PlaybackStateCompat.ACTION_PLAY or
                            PlaybackStateCompat.ACTION_PLAY_PAUSE
                } else 0L
            }
            // PAUSED and PLAYING differ only in offering PLAY versus PAUSE; both allow stop, the
            // skips and, when seekable, seek.
            UserState.PAUSED -> {
                actions or seekAction or PlaybackStateCompat.ACTION_STOP or
                        PlaybackStateCompat.ACTION_PLAY or
                        PlaybackStateCompat.ACTION_PLAY_PAUSE
            }
            UserState.PLAYING -> {
                actions or seekAction or PlaybackStateCompat.ACTION_STOP or
                        PlaybackStateCompat.ACTION_PAUSE or
                        PlaybackStateCompat.ACTION_PLAY_PAUSE
            }
        }
    }
    /**
     * Reads the player's own state, so the published state can show buffering while userState is
     * PLAYING; ENDED is published as stopped.
     */
    private fun getPlaybackStateEvent(): Int {
        return when (player.getState()) {
            SimplePlayer.State.IDLE -> PlaybackStateCompat.STATE_NONE
            SimplePlayer.State.LOADING -> PlaybackStateCompat.STATE_BUFFERING
            SimplePlayer.State.PAUSED -> PlaybackStateCompat.STATE_PAUSED
            SimplePlayer.State.PLAYING -> PlaybackStateCompat.STATE_PLAYING
            SimplePlayer.State.ENDED -> PlaybackStateCompat.STATE_STOPPED
            SimplePlayer.State.ERROR -> PlaybackStateCompat.STATE_ERROR
        }
    }

    /**
     * Records a media view event and a custom audio-open event for the active entry. Nothing is
     * recorded without a Context, with an out-of-range index, or when the audioUrl matches the
     * last recorded one. A missing title falls back to the audioUrl.
     */
    fun recordAudioPlayedMetric() {
        contextRef?.let { ctx ->
            val entry = if (playlist.isNotEmpty() && playIndex >= 0 && playIndex < playlist.size) playlist[playIndex] else null
            if (entry != null && entry.audioUrl != lastAudioEventUrl) {
                with(MLNSession.getExistingInstance(ctx)) {
                    val factory = eventFactory
                     recordEvent(factory.createMediaViewEvent(
                        entry.categoryName, entry.subCatName,
                        entry.title ?: entry.audioUrl, entry.audioUrl,
                        MediaItem.MediaType.AUDIO
                    ))
                    // record event
                    TrackEventUseCase()(CustomEventDataMapper.mapAudioMediaOpenEvent(entry.categoryName, entry.subCatName, entry.audioUrl, entry.title))
                    lastAudioEventUrl = entry.audioUrl
                }
            }
        }
    }

    /**
     * Includes userState, player state, index and playlist size, which show why a command was
     * refused.
     */
    private fun log(msg: String) {
        Timber.w("[u=%s,p=%s,i=%s,l=%s] %s", userState, player.getState(), playIndex, playlist.size, msg)
    }
    /**
     * Each request goes through a public method, so it still passes the supportsAction check.
     */
    private class Callback(val session: SimpleMediaSession) : MediaSessionCompat.Callback() {

        override fun onPause() {
            super.onPause()
            Timber.i("Callback is calling pause")
            session.pause()
        }

        override fun onPlay() {
            super.onPlay()
            session.play()
        }

        override fun onSeekTo(pos: Long) {
            super.onSeekTo(pos)
            session.seek(pos)
        }

        override fun onSkipToNext() {
            super.onSkipToNext()
            session.skip(next = true)
        }

        override fun onSkipToPrevious() {
            super.onSkipToPrevious()
            session.skip(next = false)
        }

        override fun onStop() {
            super.onStop()
            session.stop()
        }
    }
}
