// Stand-in for the WSI (The Weather Company) map SDK's com.wsi.mapsdk.map.WSIMapGeoOverlay (not served by Maven
// Central): an overlay of the map, such as borders. The stand-in map offers
// none.
package com.wsi.mapsdk.map;

public interface WSIMapGeoOverlay {
    String getName();

    void turnOnOverlay(WSIMapView mapView);

    void turnOffOverlay(WSIMapView mapView);
}
