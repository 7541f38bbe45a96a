// Stand-in for the WSI (The Weather Company) map SDK's com.wsi.mapsdk.utils.WLatLng (not served by Maven
// Central): a latitude and longitude in degrees.
package com.wsi.mapsdk.utils;

public final class WLatLng {
    private final double latitude;
    private final double longitude;

    public WLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }
}
