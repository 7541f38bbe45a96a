/*
 * Reports app foreground changes and video playback to comScore. attach (run by every
 * startSession) registers the publisher and starts Analytics only when both credentials are
 * non-empty, and only then do the lifecycle callbacks and onEvent reach comScore. The nested
 * ComscoreEventListener watches an ExoPlayer Player and turns its state and track changes into
 * start and stop events from the session's event factory. It drops repeats and records the rest on
 * MLNSession. In onEvent, start events set metadata on one shared StreamingAnalytics instance and
 * call play, while stop events call pause. The companion builds the label maps that start events
 * carry.
 */
package com.obdaro.android.mln.session.comscore

import android.app.Activity
import android.content.Context

import com.comscore.Analytics
import com.comscore.PublisherConfiguration
import com.comscore.streaming.AdvertisementMetadata
import com.comscore.streaming.AssetMetadata
import com.comscore.streaming.ContentMetadata
import com.comscore.streaming.StreamingAnalytics
import com.obdaro.android.mln.app.ui.stream.video.VideoData
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.kotlin.getSetting
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.android.mln.session.ReadableSessionInfo
import com.obdaro.android.mln.session.events.BaseEventRecorder
import com.obdaro.android.mln.session.events.Event
import com.obdaro.mlndata.content.SettingRetriever
import com.obdaro.mlndata.content.impl.MediaEntry
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.common.base.Strings
import com.ixrotor.android.mln.kotlin.extensions.WeakRef

import timber.log.Timber

class ComscoreEventRecorder(private val mClientId: String, private val mPublisherSecret: String) : BaseEventRecorder() {
    /**
     * Set only after Analytics.start succeeds in attach; while false, foreground notifications and
     * video events are ignored.
     */
    private var isConfigured = false

    public enum class ComscoreContentType {
        CONTENT, AD
    }

    /**
     * One streaming tracker for the recorder's lifetime; each start event sets fresh metadata on
     * this same instance before notifyPlay.
     */
    private val sa = StreamingAnalytics()

    public override fun attach(
            context: Context, appName: String, appVersion: String) {
        val originalHandler = Thread.getDefaultUncaughtExceptionHandler()
        val appCtx = context.applicationContext
        // Either credential null or empty skips setup, leaving isConfigured false; the log shows
        // the client id but only whether the secret is set.
        if (Strings.isNullOrEmpty(mClientId) || Strings.isNullOrEmpty(mPublisherSecret)) {
            Timber.d("Could not start comscore because part of config is invalid. ClientId:%s PubSecret set:%s",
                    mClientId, !Strings.isNullOrEmpty(mPublisherSecret))
        } else {
            val publisherConfiguration = PublisherConfiguration.Builder()
                    .publisherId(mClientId)
                    .build()
            // Only the client id goes into the publisher configuration; the secret is checked for
            // emptiness but not passed on.
            Analytics.getConfiguration().addClient(publisherConfiguration)
            Analytics.getConfiguration().setApplicationVersion(appVersion)
            Analytics.getConfiguration().setApplicationName(appName)
            Analytics.start(appCtx)
            Timber.d("Comscore: configured and attached");
            isConfigured = true;
        }
        // put back the handler that was installed before Analytics.start
        if (originalHandler != null) {
            Thread.setDefaultUncaughtExceptionHandler(originalHandler)
        }
    }

    /**
     * Every session start reruns attach, so client registration and Analytics.start happen on each
     * call, not just the first.
     */
    override fun startSession(
            context: Context, appName: String, appVersion: String, info: ReadableSessionInfo) {
        attach(context, appName, appVersion)
        Timber.d("Comscore: notified of app start");
    }

    /**
     * Paused and resumed map to exit and enter foreground, only once configured; the base class
     * hook runs first either way.
     */
    override fun onActivityPaused(activity: Activity) {
        super.onActivityPaused(activity)
        if (isConfigured) {
            Analytics.notifyExitForeground()
        }
    }

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        if (isConfigured) {
            Analytics.notifyEnterForeground()
        }
    }

    override fun onEvent(event: Event) {
        if (isConfigured) {
            // Start events choose content or ad metadata by their type, both carrying the event's
            // label map; stop events only pause; any other event kind is ignored.
            if (event is ComscoreVideoStartEvent) {
                val metadata: AssetMetadata =
                        if (event.type == ComscoreContentType.CONTENT)
                            ContentMetadata.Builder()
                                    .mediaType(112)
                                    .customLabels(event.data)
                                    .build()
                        else
                            AdvertisementMetadata.Builder()
                                    .mediaType(211)
                                    .customLabels(event.data)
                                    .build()
                sa.setMetadata(metadata)
                sa.notifyPlay()
            } else if (event is ComscoreVideoStopEvent) {
                sa.notifyPause()
            }
        }
    }

    /**
     * Null id or title is allowed; getVideoDataMap substitutes placeholder values for them.
     */
    data class ComscoreVideoData(val videoId: String?, val videoTitle: String?) {
        companion object {
            @JvmStatic
            fun fromMediaEntry(mediaEntry: MediaEntry) : ComscoreVideoData {
                return ComscoreVideoData(mediaEntry.videoId, mediaEntry.title)
            }
            @JvmStatic
            fun fromVideoData(data: VideoData) : ComscoreVideoData {
                return ComscoreVideoData(data.videoId, data.videoTitle)
            }
        }
    }

    class ComscoreEventListener(context: Context, private val player: Player, private val comscoreVideoData: ComscoreVideoData)
        : Player.EventListener {
        /**
         * Last event actually recorded, used to drop repeats; it starts null, so the first
         * non-null event always records.
         */
        private var previousEvent: Event? = null
        /**
         * Read through WeakRef; when it yields null, recordEvent records nothing and only logs a
         * warning.
         */
        private var contextRef: Context? by WeakRef(context)

        private fun recordEvent(isAd: Boolean, isStarting: Boolean) {
            contextRef?.let {
                val mlnSession = MLNSession.getExistingInstance(it)
                val factory = mlnSession.eventFactory
                // Trace: duration unset gives null and nothing is recorded; isStarting false gives
                // a stop regardless of isAd; otherwise an ad or content start is labelled with the
                // current duration.
                val newEvent: Event? =
                    if (player.duration == C.TIME_UNSET) {
                        null
                    } else if (!isStarting) {
                        factory.createComscoreVideoStopEvent()
                    } else if (isAd) {
                        factory.createComscoreVideoStartEvent(ComscoreContentType.AD, getAdDataMap(player.duration))
                    } else {
                        factory.createComscoreVideoStartEvent(ComscoreContentType.CONTENT,
                                getVideoDataMap(comscoreVideoData, player.duration,
                                        MobileLocalNews.getSettingRetriever()))
                    }

                // True for a start whose labels and type equal the previous start, or for a stop
                // after a stop. A start with changed labels or type first records a stop through a
                // nested call, which updates previousEvent. Example: an ad start followed by a
                // content start records a stop, then the content start.
                val sameAsLast = previousEvent?.let { previous ->
                    if (newEvent == null || previous.javaClass != newEvent.javaClass) {
                        false
                    } else if (previous is ComscoreVideoStartEvent) {
                        val unchanged = previous.data == (newEvent as ComscoreVideoStartEvent).data
                                && previous.type == newEvent.type
                        // a different stream starts: stop the running one first
                        if (!unchanged) {
                            recordEvent(false, false)
                        }
                        unchanged
                    } else {
                        previous is ComscoreVideoStopEvent
                    }
                } ?: false

                // A null event never replaces previousEvent, so later comparisons still use the
                // last real event.
                if (!sameAsLast && newEvent != null) {
                    previousEvent = newEvent
                    mlnSession.recordEvent(newEvent)
                }
            } ?: Timber.w("Comscore: Unable to metric Comscore VOD event because context is null.")
        }

        /**
         * Playing when ready sends a start; ready but paused, or ended, sends a stop; buffering
         * and idle send nothing.
         */
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            if (playWhenReady && playbackState == Player.STATE_READY) {
                recordEvent(player.isPlayingAd, true)
            } else if ((!playWhenReady && playbackState == Player.STATE_READY)
                    || playbackState == Player.STATE_ENDED) {
                recordEvent(player.isPlayingAd, false)
            }
        }

        /**
         * Track changes re-send a start. It is dropped if its labels and type match the previous
         * start; otherwise the running stream is stopped first.
         */
        override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
            recordEvent(player.isPlayingAd, true)
        }
    }

    companion object {
        private const val COMSCORE_EMPTY_STRING = "*null" // comScore's marker for an unset value
        private const val COMSCORE_DEFAULT_GENRE = "News"
        private const val COMSCORE_EMPTY_INT = "0"

        /**
         * Ads carry only the duration label, e.g. a duration of 30000 becomes "30000".
         */
        @JvmStatic
        fun getAdDataMap(duration: Long): Map<String, String> {
            val result = mutableMapOf<String, String>()

            result["ns_st_cl"] = duration.toString()

            return result
        }

        @JvmStatic
        fun getVideoDataMap(videoData: ComscoreVideoData, duration: Long,
                            settingsRetriever: SettingRetriever): Map<String, String> {
            // A blank setting such as "  " counts as missing and becomes the "*null" marker below.
            var publisherName: String? = getSetting(settingsRetriever, "COMSCORE_VOD_PUBLISHER_NAME")?.let {
                if (it.isBlank()) null else it
            }
            var channelName: String? = getSetting(settingsRetriever, "COMSCORE_VOD_STATION_NAME")?.let {
                if (it.isBlank()) null else it
            }
            var stationUrl: String? = getSetting(settingsRetriever, "COMSCORE_VOD_STATION_URL")?.let {
                if (it.isBlank()) null else it
            }

            val result = mutableMapOf<String, String>()

            // A missing id falls back to "0". A missing title fills both title labels with
            // "*null". Genre is always "News", and labels with no source get the empty markers.
            result["ns_st_ci"] = videoData.videoId ?: COMSCORE_EMPTY_INT
            result["ns_st_cl"] = duration.toString()
            result["ns_st_pu"] = publisherName ?: COMSCORE_EMPTY_STRING
            result["ns_st_pr"] = videoData.videoTitle ?: COMSCORE_EMPTY_STRING
            result["ns_st_tpr"] = COMSCORE_EMPTY_STRING
            result["ns_st_ep"] = videoData.videoTitle ?: COMSCORE_EMPTY_STRING
            result["ns_st_tep"] = COMSCORE_EMPTY_STRING
            result["ns_st_sn"] = COMSCORE_EMPTY_STRING
            result["ns_st_en"] = COMSCORE_EMPTY_STRING
            result["ns_st_ge"] = COMSCORE_DEFAULT_GENRE
            result["ns_st_ia"] = COMSCORE_EMPTY_INT
            result["ns_st_ddt"] = COMSCORE_EMPTY_STRING
            result["ns_st_tdt"] = COMSCORE_EMPTY_STRING
            result["ns_st_st"] = channelName ?: COMSCORE_EMPTY_STRING
            result["ns_st_c3"] = stationUrl ?: COMSCORE_EMPTY_STRING
            result["ns_st_c4"] = COMSCORE_EMPTY_STRING
            result["ns_st_c6"] = COMSCORE_EMPTY_STRING
            result["ns_st_ce"] = COMSCORE_EMPTY_STRING

            return result
        }
    }
}
