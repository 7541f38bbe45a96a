// Stand-in for The Weather Company's Pangea com.weather.pangea.event.MapLongTouchEvent (not served by
// Maven Central): a long touch on the map, posted on the map's event bus. The stand-in map posts
// none.
package com.weather.pangea.event;

import com.weather.pangea.geom.LatLng;

public final class MapLongTouchEvent {
    private final LatLng centerLatLng;

    public MapLongTouchEvent(LatLng centerLatLng) { this.centerLatLng = centerLatLng; }

    public LatLng getCenterLatLng() { return centerLatLng; }
}
