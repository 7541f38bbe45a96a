/*
 * Plays audio through an ExoPlayer: load passes the uri to the PlaylistResolver, gathers every
 * resolved url on the main thread, and builds one HLS or progressive media source per url, joined
 * into a concatenation when there are several. Resolver results and ExoPlayer callbacks all go
 * through updateState, which derives one State from the player's playback state plus the isCleared
 * and isResolving flags and hands it to the listener. While resolving or cleared, position,
 * duration and seekability report unknown. Each load first runs clearPlayer so an earlier
 * resolution's callback is dropped, and release leaves the instance unusable.
 */
package com.obdaro.android.mln.audio.players

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.BaseMediaSource
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.ResolvingDataSource
import com.google.android.exoplayer2.util.Util
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.audio.players.SimplePlayer.State
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import timber.log.Timber

/**
 * A simple audio player implementation using ExoPlayer
 */
class ExoAudioPlayer(context: Context, private val resolver: PlaylistResolver) :
    Player.EventListener, SimplePlayer {
    /**
     * Publicly readable but only assigned through setListener; it is told of every state
     * updateState computes.
     */
    var stateListener: SimplePlayer.Listener? = null
        private set
    /**
     * Last value computed by updateState; getState returns it, so it stays IDLE until the first
     * update.
     */
    private var playerState = State.IDLE
    /**
     * In-flight resolution from load; clearPlayer unsubscribes it so a superseded load never
     * reaches loadUrls.
     */
    private var resolverSubscription: Subscription? = null
    val exoplayer: SimpleExoPlayer
    private val dataSourceFactory: DataSource.Factory
    /**
     * Starts true and only becomes false in loadUrls once a source is prepared; while true,
     * updateState reports IDLE unless there is an error, and the getters report unknown.
     */
    private var isCleared = true
    /**
     * Set when load starts resolving and cleared by loadUrls or clearPlayer; while set, a
     * buffering or ready player reports LOADING and the getters report unknown.
     */
    private var isResolving = false

    init {
        val bandwidthMeter = DefaultBandwidthMeter.Builder(context).build()

        val trackSelectionFactory = AdaptiveTrackSelection.Factory()
        val trackSelector = DefaultTrackSelector(trackSelectionFactory)

        val loadControl = DefaultLoadControl()

        val renderersFactory = DefaultRenderersFactory(context)
            .setExtensionRendererMode(
                DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF
            )

        //LoadControl - default is fine, can adjust for performance if needed
        exoplayer = SimpleExoPlayer.Builder(context, renderersFactory)
            .setTrackSelector(trackSelector)
            .setLoadControl(loadControl)
            .setBandwidthMeter(bandwidthMeter)
            .build()
        // Registering this object routes the ExoPlayer callbacks below into updateState.
        exoplayer.addListener(this)
        // Produces DataSource instances through which media data is loaded; the requests go where
        // the app's network setting sends the app's own.
        dataSourceFactory = ResolvingDataSource.Factory(
            DefaultHttpDataSourceFactory("ExoAudioPlayer-user-agent", null,
                DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,
                DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS,
                true
            )) { spec ->
            spec.uri.toString().toHttpUrlOrNull()?.let { spec.withUri(Uri.parse(MobileLocalNews.onServer(it).toString())) } ?: spec
        }
    }

    override fun setListener(listener: SimplePlayer.Listener) {
        stateListener = listener
    }

    override fun load(uri: String, resume: Boolean) {
        clearPlayer()

        isResolving = true
        // toList().toSingle() waits for the resolver to complete and collects all urls into one
        // list, so nothing loads until the resolver finishes; observeOn keeps loadUrls and
        // updateState on the main thread.
        resolverSubscription = resolver.getPlayableUrls(uri)
            .toList()
            .toSingle()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ uris ->
                if (uris.isEmpty()) {
                    Timber.e("No playable urls resolved for uri $uri")
                    // error = true makes updateState report ERROR whatever the player's own state
                    // is.
                    updateState(error = true)
                } else {
                    loadUrls(uris, resume)
                }
            }, { e ->
                Timber.e(e, "Failed to resolve playlist for uri $uri")
                updateState(error = true)
            })
    }

    override fun play() {
        // Only requests playback; the PLAYING state arrives later through onPlayerStateChanged
        // once the player is READY.
        exoplayer.playWhenReady = true
    }

    override fun pause() {
        exoplayer.playWhenReady = false
    }

    override fun stop() {
        // Cancels any pending resolution before stopping, so a resolution finishing afterwards
        // cannot prepare a new source.
        clearPlayer()
        exoplayer.playWhenReady = false
        exoplayer.stop()
    }

    override fun seek(pos: Long) {
        exoplayer.seekTo(pos)
    }

    override fun duck(duck: Boolean) {
        // Ducking lowers volume to 30% instead of pausing; passing false restores full volume.
        exoplayer.volume = if (duck) .3f else 1f
    }

    /** Cleans up any playing resources. This ExoAudioPlayer instance cannot be used after this call. */
    override fun release() {
        // clearPlayer runs before release so a resolution still in flight cannot call prepare on a
        // released player.
        Timber.i("ExoPlayer released, warnings about sending a message to a Handler on a dead thread can be ignored")
        clearPlayer()
        exoplayer.release()
    }

    /** Returns true if we're not resolving a playlist, not cleared, and the current window is seekable. */
    override fun isSeekable(): Boolean =
        !isCleared && !isResolving && currentWindow?.isSeekable == true

    /** Returns the duration of the current audio content or -1 if it cannot be determined. */
    override fun getDurationMs(): Long {
        val duration = exoplayer.duration
        // C.TIME_UNSET, which ExoPlayer returns when the duration is not yet known, is mapped to
        // UNKNOWN_TIME (-1).
        return if (isCleared || isResolving || duration == C.TIME_UNSET) SimplePlayer.UNKNOWN_TIME else duration
    }

    /** Returns the current position of the current audio content or -1 if it cannot be determined. */
    override fun getPositionMs(): Long {
        val position = exoplayer.currentPosition
        return if (isCleared || isResolving || position == C.TIME_UNSET) SimplePlayer.UNKNOWN_TIME else position
    }

    override fun getState(): State = playerState

    override fun onLoadingChanged(isLoading: Boolean) {
        Timber.v("onLoadingchanged($isLoading)")
        // isLoading is only logged by updateState; the derived State does not depend on it.
        updateState(isLoading = isLoading)
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
        // Swallow for now
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        Timber.v("onPlayerError($error)")
        // The ERROR state lasts until the next callback recomputes state with error left at false.
        updateState(error = true)
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        Timber.v("onPlayerStateChanged($playWhenReady, $playbackState)")
        updateState(state = playbackState, playWhenReady = playWhenReady)
    }

    override fun onPositionDiscontinuity(reason: Int) {
        Timber.v("onPositionDiscontinuity($reason)")
        // Recomputes the state from the player's current values, for example when a concatenated
        // source moves on to its next url.
        updateState()
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
        // Swallow for now
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
        // Swallow for now
    }

    override fun onSeekProcessed() {
        // Swallow for now
    }

    /**
     * Callback called for timeline pre-start updates, etc
     */
    override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {
        Timber.v("onTimelineChanged($timeline, $manifest)")
        updateState()
    }

    override fun onTracksChanged(
        trackGroups: TrackGroupArray,
        trackSelections: TrackSelectionArray
    ) {
        //Not interested in these at the moment
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // PRIVATE
    private fun clearPlayer() {
        // Unsubscribing drops the pending result so neither success nor failure callbacks of an
        // older load run.
        resolverSubscription?.unsubscribe()
        isResolving = false
    }

    private fun loadUrls(urls: List<String>, resume: Boolean) {

        // load already routes an empty result to the error path, so this only throws
        // IllegalArgumentException if called some other way.
        require(urls.isNotEmpty()) { "Unable to load an empty list of uris" }

        Timber.d("Loading audio for $urls")
        val sources: Array<BaseMediaSource> = urls.map { url -> Uri.parse(url) }
            .map { uri ->
                when (val type = Util.inferContentType(uri)) {
                    C.TYPE_HLS -> {
                        Timber.v("Creating HLS media source for $uri")
                        HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
                    }
                    C.TYPE_OTHER -> {
                        Timber.v("Creating Extractor source for $uri")
                        ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
                    }
                    else -> {
                        Timber.e("Unsupported media type: %s", type)
                        null
                    }
                }
            }.filterNotNull().toTypedArray()

        // If every url was dropped as unsupported, sources is empty and the else branch builds a
        // concatenation with no children.
        val source = when (sources.size) {
            1 -> sources[0]
            else -> ConcatenatingMediaSource(*sources)
        }
        Timber.i("Preparing exoplayer with media source $source")
        isResolving = false
        isCleared = false
        // The two flags are resetPosition and resetState: resume = true keeps the current position
        // and state, resume = false starts the new source from the beginning.
        exoplayer.prepare(source, !resume, !resume)
    }

    private fun updateState(
        isLoading: Boolean = exoplayer.isLoading,
        state: Int = exoplayer.playbackState,
        playWhenReady: Boolean = exoplayer.playWhenReady,
        error: Boolean = false
    ) {
        //Decided to handle the state directly based on exoplayer's "knowledge" of the situation
        playerState = when {
            // Order matters: an error wins, then isCleared, then an idle player, so resolving
            // while the player is idle reports IDLE rather than LOADING; READY with playWhenReady
            // false gives PAUSED.
            error -> State.ERROR
            isCleared -> State.IDLE
            state == Player.STATE_IDLE -> State.IDLE
            state == Player.STATE_BUFFERING || isResolving -> State.LOADING
            state == Player.STATE_READY -> if (playWhenReady) State.PLAYING else State.PAUSED
            state == Player.STATE_ENDED -> State.ENDED
            else -> State.IDLE
        }
        Timber.d(
            "Updated state to $playerState (isLoading=$isLoading state=$state " +
                    "playWhenReady=$playWhenReady error=$error)"
        )
        stateListener?.onPlayerStateChanged(playerState)
    }

    /**
     * One Window is reused and refilled by getWindow on each read instead of allocating per call.
     */
    private val window: Timeline.Window by lazy { Timeline.Window() }

    private val currentWindow: Timeline.Window?
        get() {
            val timeline = exoplayer.currentTimeline
            // Uses the last window: with three concatenated urls windowCount is 3 and window 2
            // decides seekability; an empty timeline yields null, so isSeekable returns false.
            return if (timeline == null || timeline.windowCount - 1 < 0) null
            else timeline.getWindow(timeline.windowCount - 1, window)
        }
}
