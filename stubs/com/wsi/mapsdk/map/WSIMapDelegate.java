// Stand-in for the WSI (The Weather Company) map SDK's com.wsi.mapsdk.map.WSIMapDelegate (not served by Maven
// Central): the map's callbacks about layers, frames and data loads. The
// stand-in map makes none.
package com.wsi.mapsdk.map;

public interface WSIMapDelegate {
    void onActiveRasterLayerChanged(WSIMapRasterLayer rasterLayer);

    void onActiveRasterLayerDataDisplayModeChanged(WSIMapRasterLayerDataDisplayMode displayMode);

    void onActiveRasterLayerTilesFrameChanged(int index, int count, long playTimeMillis, long imageTimeMillis,
            WSIRasterLayerLoopTimes loopTimes);

    void onActiveRasterLayerTilesUpdateFailed(String errMsg);

    void onActiveRasterLayerTimeDisplayModeChanged(WSIMapRasterLayerTimeDisplayMode displayMode);

    void onActveRasterLayerLoopTimesChanged(WSIRasterLayerLoopTimes loopTimes);

    void onDataCompleted();

    void onDataFailed(String errMsg);

    void onDataStartLoading();

    void onGeoOverlayUpdated(WSIMapGeoOverlay geoOverlay);

    void onGeoOverlayUpdateFailed(WSIMapGeoOverlay geoOverlay);

    void onTimeChanged(String timeStr, long timeMillis);
}
