package com.obdaro.android.mln.weather.radar.twc

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.animation.BounceInterpolator
import com.obdaro.android.mln.R
import com.obdaro.android.mln.weather.radar.conditions.MapMarkerManager
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.kotlin.extensions.onStop
import com.weather.pangea.geom.LatLng
import com.wsi.mapsdk.map.WSIMap
import com.wsi.mapsdk.map.WSIMapView
import com.wsi.mapsdk.markers.WSIMarkerView
import com.wsi.mapsdk.markers.WSIMarkerViewOptions
import com.wsi.mapsdk.utils.DrawUtils
import com.wsi.mapsdk.utils.WLatLng
import timber.log.Timber

class TwcMapMarkerManager(mapView: WSIMapView) : MapMarkerManager {

    /**
     * A weak reference, so every use must handle a map view that has already been released.
     */
    private val mapView by WeakRef(mapView)
    private val icon = DrawUtils.getMarkerIconFromDrawableSized(
        mapView.context, R.drawable.mapbox_marker_icon_default, null
    )
    private val dropHeight = mapView.resources.getDimension(R.dimen.map_marker_drop_height)
    private var lastMarkerView: WSIMarkerView? = null

    override fun setMarker(lat: Double, lng: Double, animate: Boolean) {
        val mapView = this.mapView ?: return

        val markerOptions = WSIMarkerViewOptions()
            .icon(icon)
            .position(WLatLng(lat, lng))

        // The previous marker fades out while the new one drops, rather than being removed at
        // once.
        val markerView = if (animate) {
            lastMarkerView?.let { fade(it, mapView.wsiMap) }
            // If the screen bounds are unavailable, the marker is added at its target without a
            // drop.
            animateMarker(mapView, markerOptions) ?: mapView.wsiMap.addMarker(markerOptions)
        } else {
            lastMarkerView?.let(mapView.wsiMap::removeMarker)
            mapView.wsiMap.addMarker(markerOptions)
        }

        lastMarkerView = markerView
    }

    override fun clearMarker(animate: Boolean) {
        // The last marker reference is kept after clearing, so a later set removes or fades it
        // again.
        val map = mapView?.wsiMap ?: return Timber.i("Skipping clear marker because map is no longer bound")

        if (animate) {
            lastMarkerView?.let { fade(it, map) }
        } else {
            lastMarkerView?.let(map::removeMarker)
        }
    }

    private fun fade(markerView: WSIMarkerView, mapController: WSIMap) {
        // Guards against removing the marker twice if the stop callback fires more than once.
        var removed = false
        ObjectAnimator.ofFloat(markerView, "opacity", 1f, 0f).let {
            it.duration = 100
            it.onStop {
                if (!removed) {
                    removed = true
                    mapController.removeMarker(markerView)
                }
            }
        }.start()
    }

    /**
     * Animate the drop of a new marker.
     *
     * The incoming marker is added [dropHeight] pixels above its target position
     * and then moved down to the target with a [BounceInterpolator], interpolating
     * only the latitude of the marker.
     *
     * @param wsiMapView The map to animate on
     * @param markerOptions Marker options to be applied to the animated marker
     *
     * @return a reference to the animated marker, or null if the map has no screen bounds.
     */
    private fun animateMarker(wsiMapView: WSIMapView, markerOptions: WSIMarkerViewOptions): WSIMarkerView? {
        val map = wsiMapView.wsiMap
        val bounds = map.getScreenBounds()

        // latitude at the top of the screen
        val screenTopLat = bounds?.northeast?.latitude

        if (screenTopLat == null) {
            Timber.w("No screenbounds found for map, skipping marker animations")
            return null
        }

        val toLat = markerOptions.position.latitude
        val lng = markerOptions.position.longitude

        // y position of the marker's target on screen, relative to the top of the map view
        val markerTopY =
            map.convertToScreenLocation(LatLng(toLat, lng)).y - wsiMapView.y

        // Degrees of latitude per screen pixel between the top edge and the marker, e.g. (40.0 -
        // 41.0) / 200 = -0.005 per pixel.
        val latHeightRatio = (toLat - screenTopLat) / (markerTopY)
        // Converts the drop height in pixels into a latitude offset at that same ratio.
        val diffLatitudeOffScreen = latHeightRatio * dropHeight

        // Subtracting the negative offset places the start above the target, e.g. 40.0 - (-0.005 *
        // 60) = 40.3.
        val fromLat = toLat - diffLatitudeOffScreen
        val latRange = toLat - fromLat

        // This mutates the caller's options, so if the marker is added again from them it starts
        // at the raised position.
        markerOptions.position(WLatLng(fromLat, lng))
        val marker = map.addMarker(markerOptions)

        ValueAnimator().apply {
            duration = 330
            interpolator = BounceInterpolator()
            setFloatValues(0f, 1f)

            // Only latitude moves, so the marker falls straight down and the bounce overshoots
            // relative to the target.
            addUpdateListener { anim -> marker.position = WLatLng(fromLat + (latRange * anim.animatedFraction), lng) }
        }.start()

        return marker
    }
}
