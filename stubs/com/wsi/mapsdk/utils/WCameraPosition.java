// Stand-in for the WSI (The Weather Company) map SDK's com.wsi.mapsdk.utils.WCameraPosition (not served by Maven
// Central): where the map looks: a centre and a zoom.
package com.wsi.mapsdk.utils;

public final class WCameraPosition {
    private WCameraPosition() {}

    /**
     * Target and zoom are dropped here, unlike the SDK's camera position.
     */
    public static WCameraPosition newLatLngZoom(WLatLng target, double zoom) { return new WCameraPosition(); }
}
