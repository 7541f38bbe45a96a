// Stand-in for the WSI (The Weather Company) map SDK's com.wsi.mapsdk.map.WSIRasterLayerLoopTimes (not served by Maven
// Central): the frame times of a looping layer.
package com.wsi.mapsdk.map;

public interface WSIRasterLayerLoopTimes {
    /** The number of past frames, or null when unknown. */
    Integer getNumPastFrames();
}
