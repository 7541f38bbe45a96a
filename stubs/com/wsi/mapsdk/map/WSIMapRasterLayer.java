// Stand-in for the WSI (The Weather Company) map SDK's com.wsi.mapsdk.map.WSIMapRasterLayer (not served by Maven
// Central): a radar or weather layer of the map.
package com.wsi.mapsdk.map;

public interface WSIMapRasterLayer {
    String getName();

    String getLegendName(WSIMapRasterLayerTimeDisplayMode timeDisplayMode, boolean englishUnits);
}
