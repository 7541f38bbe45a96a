// Stand-in for The Weather Company's Pangea com.weather.pangea.geom.LatLng (not served by Maven
// Central): a latitude and longitude in degrees.
package com.weather.pangea.geom;

public final class LatLng {
    private final double latitude;
    private final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }
}
