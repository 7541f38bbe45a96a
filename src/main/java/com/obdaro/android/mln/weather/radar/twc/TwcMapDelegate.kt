/*
 * Relays map SDK callbacks into TwcRadarViewModel. Display-mode changes become the looping flag,
 * tile frame changes become playback progress, and data start, completion and failure drive the
 * loading flag. The other callbacks are no-ops.
 */
package com.obdaro.android.mln.weather.radar.twc

import com.wsi.mapsdk.map.WSIMapDelegate
import com.wsi.mapsdk.map.WSIMapGeoOverlay
import com.wsi.mapsdk.map.WSIMapRasterLayer
import com.wsi.mapsdk.map.WSIMapRasterLayerDataDisplayMode
import com.wsi.mapsdk.map.WSIMapRasterLayerTimeDisplayMode
import com.wsi.mapsdk.map.WSIRasterLayerLoopTimes

class TwcMapDelegate(private val viewModel: TwcRadarViewModel) : WSIMapDelegate {
    override fun onActiveRasterLayerChanged(rasterLayer: WSIMapRasterLayer) = Unit

    override fun onActiveRasterLayerDataDisplayModeChanged(displayMode: WSIMapRasterLayerDataDisplayMode) {
        // Any mode other than LOOPING reports not looping.
        viewModel.setIsLooping(displayMode == WSIMapRasterLayerDataDisplayMode.LOOPING)
    }

    override fun onActiveRasterLayerTilesFrameChanged(
        index: Int, count: Int, playTimeMillis: Long, imageTimeMillis: Long,
        loopTimes: WSIRasterLayerLoopTimes?
    ) {
        // A zero play time means no time yet, so null is reported even if an image time exists.
        // Otherwise a nonzero image time wins: for example, play 5000 with image 0 gives 5000.
        val timeMillis = when {
            playTimeMillis == 0L -> null
            imageTimeMillis != 0L -> imageTimeMillis
            else -> playTimeMillis
        }

        // The past-frame count is null when the SDK supplies no loop times.
        viewModel.setProgress(timeMillis, index, count, loopTimes?.numPastFrames)
    }

    /**
     * Tile update failures leave the loading flag unchanged; only the data callbacks below set it.
     */
    override fun onActiveRasterLayerTilesUpdateFailed(errMsg: String) = Unit
    override fun onActiveRasterLayerTimeDisplayModeChanged(displayMode: WSIMapRasterLayerTimeDisplayMode) = Unit
    override fun onActveRasterLayerLoopTimesChanged(loopTimes: WSIRasterLayerLoopTimes) = Unit
    /**
     * Loading state follows the start, completion and failure callbacks, so a failed load also
     * clears it here.
     */
    override fun onDataCompleted() = viewModel.setLoading(false)
    override fun onDataFailed(errMsg: String) = viewModel.setLoading(false)
    override fun onDataStartLoading() = viewModel.setLoading(true)
    override fun onGeoOverlayUpdated(geoOverlay: WSIMapGeoOverlay) = Unit
    override fun onGeoOverlayUpdateFailed(geoOverlay: WSIMapGeoOverlay) = Unit
    override fun onTimeChanged(timeStr: String, timeMillis: Long) = Unit
}
