/*
 * Two calls control one marker, and animate decides whether adding, moving or removing it is
 * animated.
 */
package com.obdaro.android.mln.weather.radar.conditions

/**
 * Puts the single "conditions here" marker on a radar map, or takes it away.
 */
interface MapMarkerManager {

    /** Moves the marker to the place (adding it when there is none). */
    fun setMarker(lat: Double, lng: Double, animate: Boolean)

    fun clearMarker(animate: Boolean)
}
