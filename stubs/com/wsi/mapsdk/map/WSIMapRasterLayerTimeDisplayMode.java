// Stand-in for the WSI (The Weather Company) map SDK's com.wsi.mapsdk.map.WSIMapRasterLayerTimeDisplayMode (not served by Maven
// Central): which frames a layer shows.
package com.wsi.mapsdk.map;

public enum WSIMapRasterLayerTimeDisplayMode {
    PAST
}
