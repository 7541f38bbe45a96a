/*
 * Helpers for ExoPlayer playback. They read the autoplay preference, build a player with an
 * adaptive track selector, switch the text renderer on or off, and find a URL's media type by
 * fetching it. They also build a media source of that type, optionally wrapped with IMA ads, and
 * provide an AdViewProvider whose overlay can move between ConstraintLayout parents. The type int
 * from resolveMediaType goes to getMediaSourceObject, whose content and ad sources all load
 * through buildDataSourceFactory. findClosedCaptionsIndex supplies the renderer index that
 * enableTextTrack expects, and both read currentMappedTrackInfo, which stays null until the
 * selector has mapped tracks.
 */
package com.obdaro.android.mln.video

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.children

import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.tools.data.NetworkUtils
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.drm.DrmSessionManagerProvider
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceFactory
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.ads.AdsMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.ui.AdOverlayInfo
import com.google.android.exoplayer2.ui.AdViewProvider
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy
import com.google.android.exoplayer2.upstream.ResolvingDataSource
import com.google.android.exoplayer2.util.Util
import com.ixrotor.android.mln.kotlin.extensions.allChildren

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

import rx.Single
import rx.android.schedulers.AndroidSchedulers

import timber.log.Timber

object ExoUtils {

    @JvmStatic
    fun getAutoPlay(context: Context): Boolean {
        val prefs = MobileLocalNews.getSharedPreferences(context)
        val value = prefs.getString(context.getString(R.string.cnt_autoplay), null)
        return when (value) {
            context.getString(R.string.enabled_value) -> true
            context.getString(R.string.wifi_only_value) -> NetworkUtils.onWifi(context)
            else -> false
        }
    }

    /**
     * Returns the player together with its selector because the text-track helpers below act on
     * the selector rather than the player. Extension renderers are off, so only the built-in
     * renderers are used.
     */
    @JvmStatic
    fun buildPlayerBits(context: Context, bandwidthMeter: DefaultBandwidthMeter):
            PlayerBits {

        val videoTrackSelectionFactory: ExoTrackSelection.Factory = AdaptiveTrackSelection.Factory()
        val trackSelector = DefaultTrackSelector(videoTrackSelectionFactory)
        val renderersFactory = DefaultRenderersFactory(context).setExtensionRendererMode(
            DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF)
        val player = SimpleExoPlayer.Builder(context, renderersFactory).setTrackSelector(trackSelector)
            .setLoadControl(DefaultLoadControl()).setBandwidthMeter(bandwidthMeter).build()
        return PlayerBits(
            player,
            trackSelector
        )
    }

    /**
     * DefaultDataSourceFactory serves local URIs itself and hands network URIs to the HTTP
     * factory, which allows cross-protocol redirects. Before any open, the resolver rewrites each
     * DataSpec: a URI that OkHttp parses as an HTTP(S) URL is replaced by what
     * MobileLocalNews.onServer returns, and any other URI passes through unchanged. A null
     * bandwidthMeter leaves transfers unmeasured.
     */
    @JvmStatic
    private fun buildDataSourceFactory(context: Context, bandwidthMeter: DefaultBandwidthMeter?):
            DataSource.Factory {
        // the player's requests go where the app's network setting sends the app's own
        return DefaultDataSourceFactory(context, bandwidthMeter, ResolvingDataSource.Factory(
            DefaultHttpDataSourceFactory("Example Newsroom", bandwidthMeter,
                DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,
                DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS,
                true)) { spec ->
            spec.uri.toString().toHttpUrlOrNull()?.let { spec.withUri(Uri.parse(MobileLocalNews.onServer(it).toString())) } ?: spec
        })
    }

    data class PlayerBits(val player: SimpleExoPlayer, val trackSelector: DefaultTrackSelector)

    @JvmStatic
    fun findClosedCaptionsIndex(player: ExoPlayer, trackSelector: DefaultTrackSelector): Int {
        val mappedTrackInfo = trackSelector.currentMappedTrackInfo
        if (mappedTrackInfo == null) {
            // No mapping exists before the player has selected tracks, so callers must handle
            // INDEX_UNSET rather than pass it on to enableTextTrack.
            return C.INDEX_UNSET
        } else {
            val rendererCount = mappedTrackInfo.rendererCount
            for (i in 0 until rendererCount) {
                val trackGroups = mappedTrackInfo.getTrackGroups(i)
                if (trackGroups.length != 0) {
                    when (player.getRendererType(i)) {
                        C.TRACK_TYPE_TEXT -> {
                            return i
                        }
                    }
                }
            }
        }
        return C.INDEX_UNSET
    }

    @JvmStatic
    fun enableTextTrack(trackSelector: DefaultTrackSelector, rendererIndex: Int, shouldEnable: Boolean): Boolean {
        var ok = true
        if (shouldEnable) {
            ok = false
            val mappedTrackInfo = trackSelector.currentMappedTrackInfo
            if (mappedTrackInfo != null) {
                val trackGroupArray = mappedTrackInfo.getTrackGroups(rendererIndex)
                val selectionOverride = trackSelector.parameters.getSelectionOverride(
                    rendererIndex,
                    trackGroupArray)
                    ?: DefaultTrackSelector.SelectionOverride(0, 0)

                trackSelector.setParameters(trackSelector.buildUponParameters().apply {
                    // Re-enabling is needed because the disable branch leaves the renderer
                    // disabled in the parameters.
                    setRendererDisabled(rendererIndex, false)
                    setSelectionOverride(rendererIndex, trackGroupArray, selectionOverride)
                })
                ok = true
            }
        } else {
            trackSelector.setParameters(trackSelector.buildUponParameters().apply {
                // Disabling clears the overrides and disables the renderer, so the selector
                // cannot pick a default text track.
                clearSelectionOverrides(rendererIndex)
                setRendererDisabled(rendererIndex, true)
            })
        }
        return ok;
    }

    @JvmStatic
    fun resolveMediaType(url: String): Single<Int> {
        val okNetwork = MobileLocalNews.getNetworkService();
        var single: Single<Int>
        try {
            single = okNetwork.getUrl(url)
                .retry(3)
                .map { response ->
                    // the content type is inferred from the last path segment of the final request url
                    val mediaType = Util.inferContentType(response.request.url.pathSegments.last())
                    // The body is never read; closing releases the connection.
                    response.close()
                    mediaType
                }
                .observeOn(AndroidSchedulers.mainThread())
                .toSingle()
        } catch (e: Exception) {
            Timber.e(e, "Unable to resolve url:$url")
            // -1 matches none of the types buildMediaSource handles, so it would yield a null
            // media source.
            single = Single.just(-1)
        }
        return single
    }

    /**
     * Carries the content source plus optional ad parts. mediaSource prefers the ad-wrapped source
     * so playback includes ads when they were built, and it is null when the content type was
     * unsupported. setPlayer and release only affect the ads loader and do nothing without ads.
     */
    class MediaSourceObject(
        val contentSource: MediaSource?,
        private val adSource: AdsMediaSource?,
        private val adsLoader: ImaAdsLoader?) {

        fun hasAdSource() = adSource != null

        val mediaSource: MediaSource?
            get() = adSource ?: contentSource

        fun release() {
            adsLoader?.release()
        }

        fun setPlayer(player: ExoPlayer?) {
            adsLoader?.setPlayer(player)
        }
    }

    /**
     * Groups the inputs for ad playback: the VAST tag URI, the view provider for ad UI and the
     * optional IMA and media-source listeners.
     */
    data class AdBuilder(
        val vastUri: Uri,
        val adViewProvider: AdViewProvider,
        val adsEventListener: AdEvent.AdEventListener?,
        val adSourceListener: MediaSourceEventListener?
    )

    @JvmStatic
    fun getMediaSourceObject(context: Context,
                             videoUrl: String,
                             type: Int,
                             bandwidthMeter: DefaultBandwidthMeter? = null,
                             adBuilder: AdBuilder? = null): MediaSourceObject {

        val uri = Uri.parse(videoUrl)
        val contentSource = buildMediaSource(context, uri, type, bandwidthMeter)
        var adsLoader: ImaAdsLoader? = null
        var adsMediaSource: AdsMediaSource? = null

        if (adBuilder != null && contentSource != null) {
            val adMediaBits = buildAdMediaBits(context,
                contentSource, adBuilder.vastUri, adBuilder.adViewProvider,
                bandwidthMeter, adBuilder.adsEventListener, adBuilder.adSourceListener)
            adsLoader = adMediaBits.imaAdsLoader
            adsMediaSource = adMediaBits.adsMediaSource
        }

        return MediaSourceObject(
            contentSource,
            adsMediaSource,
            adsLoader)
    }

    @JvmStatic
    private fun buildMediaSource(context: Context,
                                 uri: Uri,
                                 sourceType: Int,
                                 bandwidthMeter: DefaultBandwidthMeter? = null):
            MediaSource? {

        val mediaDataSourceFactory = buildDataSourceFactory(context, bandwidthMeter)

        var mediaSource: MediaSource? = null
        when (sourceType) {
            C.TYPE_DASH ->
                mediaSource =
                    DashMediaSource.Factory(
                        DefaultDashChunkSource.Factory(mediaDataSourceFactory),
                        buildDataSourceFactory(context, null)).createMediaSource(uri)
            C.TYPE_SS ->
                mediaSource =
                    SsMediaSource.Factory(
                        DefaultSsChunkSource.Factory(mediaDataSourceFactory),
                        buildDataSourceFactory(context, null)).createMediaSource(uri)
            C.TYPE_HLS ->
                mediaSource =
                    HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri)
            C.TYPE_OTHER -> {
                mediaSource =
                    ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri)
            }
            else -> {
                Timber.e("Unsupported media type: $sourceType for url:$uri")
            }
        }
        return mediaSource
    }

    /**
     * Pairs the loader with the source it drives, so the caller can keep the loader for setPlayer
     * and release.
     */
    private data class AdMediaBits(
        val imaAdsLoader: ImaAdsLoader,
        val adsMediaSource: AdsMediaSource)

    @JvmStatic
    private fun buildAdMediaBits(context: Context,
                                 content: MediaSource,
                                 vastUri: Uri,
                                 adViewProvider: AdViewProvider,
                                 bandwidthMeter: DefaultBandwidthMeter? = null,
                                 adEventListener: AdEvent.AdEventListener? = null,
                                 adSourceListener: MediaSourceEventListener? = null): AdMediaBits {


        val imaAdsLoader = ImaAdsLoader.Builder(context)
            .apply {
                adEventListener?.let(this::setAdEventListener)
            }
            .buildForAdTag(vastUri)

        return AdMediaBits(imaAdsLoader,
            buildAdsMediaSource(context,
                content,
                vastUri,
                imaAdsLoader,
                adViewProvider,
                bandwidthMeter)
                .apply {
                    adSourceListener?.let {
                        // The handler on the main looper makes the source listener's callbacks run
                        // on the main thread.
                        addEventListener(Handler(Looper.getMainLooper()), adSourceListener)
                    }
                }
        )
    }

    @JvmStatic
    private fun buildAdsMediaSource(context: Context,
                                    content: MediaSource,
                                    vastUri: Uri,
                                    adsLoader: ImaAdsLoader,
                                    adViewProvider: AdViewProvider,
                                    bandwidthMeter: DefaultBandwidthMeter? = null): AdsMediaSource {
        val adMediaSourceFactory = object : MediaSourceFactory {
            override fun getSupportedTypes() =
                intArrayOf(C.TYPE_DASH, C.TYPE_SS, C.TYPE_HLS, C.TYPE_OTHER)

            // buildMediaSource returns null for a type it does not handle, and this turns that
            // into an exception inside ad loading.
            override fun createMediaSource(uri: Uri): MediaSource =
                buildMediaSource(context, uri, Util.inferContentType(uri), bandwidthMeter)
                    ?: throw IllegalStateException("Unable to build mediaSource for adMediaSourceFactory")

            // checkNotNull throws IllegalStateException when the media item has no playback
            // properties.
            override fun createMediaSource(mediaItem: MediaItem): MediaSource =
                createMediaSource(checkNotNull(mediaItem.playbackProperties).uri)

            // The ad sources use no DRM and the default load error policy, so these keep the factory as is.
            override fun setDrmSessionManagerProvider(provider: DrmSessionManagerProvider?) = this
            override fun setDrmSessionManager(manager: DrmSessionManager?) = this
            override fun setDrmHttpDataSourceFactory(factory: HttpDataSource.Factory?) = this
            override fun setDrmUserAgent(userAgent: String?) = this
            override fun setLoadErrorHandlingPolicy(policy: LoadErrorHandlingPolicy?) = this
        }

        // The VAST URI serves both as the ad tag's DataSpec and as the ads id.
        return AdsMediaSource(
            content,
            DataSpec(vastUri),
            vastUri,
            adMediaSourceFactory,
            adsLoader,
            adViewProvider)
    }

    /**
     * An AdViewProvider whose overlay FrameLayout can move between ConstraintLayout parents.
     * currentParent records where the overlay sits so each move detaches it from the right parent.
     * overlayId must be the overlay's id, because the constraints are keyed on it.
     */
    class AdViewBits(
        private val overlay: FrameLayout,
        private val overlayId: Int,
        private val homeParent: ConstraintLayout,
        private val homeParentId: Int,
        private val homeIndex: Int,
        private var currentParent: ViewGroup
    ) : AdViewProvider {

        fun setNewParent(newParentId: Int, newParent: ConstraintLayout, placementIndex: Int) {
            // A view can have only one parent, and adding it while still attached throws, so it is
            // removed first.
            currentParent.removeView(overlay)
            newParent.addView(overlay, placementIndex)
            // Constraints are cloned from the parent after the overlay is added so the set
            // includes it, and they pin the overlay to the view with newParentId.
            getConstraints(newParentId, newParent).applyTo(newParent)
            currentParent = newParent
        }

        fun returnToHomeParent() {
            currentParent.removeView(overlay)
            homeParent.addView(overlay, homeIndex)
            // ConstraintSet.clone requires every child of the ConstraintLayout to have an id, so
            // children without one get a generated id here before cloning.
            homeParent.children.forEach {
                if (it.id == View.NO_ID) {
                    it.id = View.generateViewId()
                }
            }
            getConstraints(homeParentId, homeParent).applyTo(homeParent)
            currentParent = homeParent
        }

        // pins the overlay to the top, bottom, start and end of the given view
        private fun getConstraints(homeId: Int, parent: ConstraintLayout): ConstraintSet {
            return ConstraintSet().apply {
                // Cloning keeps the constraints of the parent's other children, so applyTo changes
                // only the overlay's four edges.
                clone(parent)
                connect(overlayId, ConstraintSet.TOP, homeId, ConstraintSet.TOP)
                connect(overlayId, ConstraintSet.BOTTOM, homeId, ConstraintSet.BOTTOM)
                connect(overlayId, ConstraintSet.START, homeId, ConstraintSet.START)
                connect(overlayId, ConstraintSet.END, homeId, ConstraintSet.END)
            }
        }

        fun clearOverlay() {
            // Removes any ad UI views left in the overlay; the overlay itself stays attached to
            // its parent.
            overlay.removeAllViews()
        }

        fun setOverlayVisibility(visibility: Int) {
            // Only the three View visibility constants are accepted; any other value throws
            // instead of being applied.
            when (visibility) {
                View.VISIBLE, View.INVISIBLE, View.GONE -> overlay.visibility = visibility
                else -> throw IllegalStateException("attempting to set ad overlay view visibility to unknown:$visibility")
            }
        }

        override fun toString(): String {
            // Hash codes distinguish the view instances in logs without printing whole views.
            return "adOverlay(${overlay.hashCode()} -> home:${homeParent.hashCode()} current:${currentParent.hashCode()})"
        }

        override fun getAdViewGroup(): ViewGroup {
            // IMA renders its ad UI into this group, so it is the same overlay that moves between
            // parents.
            return overlay
        }

        override fun getAdOverlayInfos(): List<AdOverlayInfo> {
            // Each view returned by allChildren is reported to the ad SDK as an overlay with
            // PURPOSE_OTHER.
            return overlay.allChildren().map { AdOverlayInfo(it, AdOverlayInfo.PURPOSE_OTHER) }
        }
    }
}
