// Stand-in for the WSI (The Weather Company) map SDK's com.wsi.mapsdk.map.WSIMapRasterLayerDataDisplayMode (not served by Maven
// Central): whether a layer loops or shows one frame.
package com.wsi.mapsdk.map;

public enum WSIMapRasterLayerDataDisplayMode {
    LOOPING,
    STATIC
}
