// Stand-in for the WSI (The Weather Company) map SDK's com.wsi.mapsdk.map.WSIMapSelectMode (not served by Maven
// Central): how a time picks a frame.
package com.wsi.mapsdk.map;

public enum WSIMapSelectMode {
    FLOOR
}
