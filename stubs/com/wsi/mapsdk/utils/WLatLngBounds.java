// Stand-in for the WSI (The Weather Company) map SDK's com.wsi.mapsdk.utils.WLatLngBounds (not served by Maven
// Central): an area between two corners.
package com.wsi.mapsdk.utils;

public final class WLatLngBounds {
    private final WLatLng northeast;

    public WLatLngBounds(WLatLng northeast) { this.northeast = northeast; }

    public WLatLng getNortheast() { return northeast; }
}
