/*
 * Shows one position marker on a Google map, adding it at once if the map is ready and otherwise
 * holding it until the map arrives. The constructor requests the map asynchronously. Until
 * onMapReady runs, setMarker only stores its options in pendingMarker, and onMapReady then adds
 * that marker. After that, each setMarker replaces the old marker, either at once or by fading the
 * old one out while the new one drops from dropHeightPx above its target with a bounce.
 */
package com.obdaro.android.mln.weather.radar.conditions

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.animation.BounceInterpolator
import com.obdaro.android.mln.R
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.ixrotor.android.mln.kotlin.extensions.onStop
import timber.log.Timber

class GoogleMapMarkerManager(mapView: MapView) : OnMapReadyCallback, MapMarkerManager {

    /**
     * Becomes true only in onMapReady; the lateinit googleMap must not be read while this is
     * false.
     */
    private var isReady = false
    private var pendingMarker: MarkerOptions? = null
    private var marker: Marker? = null
    private val dropHeightPx: Int
    private lateinit var googleMap: GoogleMap

    init {
        dropHeightPx = mapView.context.resources.getDimension(R.dimen.map_marker_drop_height).toInt()
        mapView.getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap
        isReady = true
        googleMap.uiSettings.isMapToolbarEnabled = false
        marker?.remove()
        marker = pendingMarker?.let {
            googleMap.addMarker(it)
        }
    }

    override fun setMarker(latitude: Double, longitude: Double, animate: Boolean) {
        val options = MarkerOptions()
                .position(LatLng(latitude, longitude))
                .draggable(false)
                .flat(false)
                .zIndex(Float.MAX_VALUE)

        // Before the map exists only the latest request is kept, so repeated calls overwrite each
        // other and nothing is drawn until onMapReady.
        if (!isReady) {
            pendingMarker = options
            marker = null
            return
        }
        pendingMarker = null
        marker = if (animate) {
            marker?.fadeRemove()
            googleMap.dropPin(options)
        } else {
            marker?.remove()
            googleMap.addMarker(options)
        }
    }

    override fun clearMarker(animate: Boolean) {
        if (isReady) {
            if (animate) {
                marker?.fadeRemove()
            } else {
                marker?.remove()
            }
        }
        pendingMarker = null
        marker = null
    }

    private fun Marker.fadeRemove() {
        // Makes sure remove runs at most once, even if the stop callback fires more than once.
        var removed = false
        ObjectAnimator.ofFloat(this, "alpha", 1f, 0f)
                .apply { duration = 100L }
                .onStop {
                    if (!removed) {
                        remove()
                    }
                    removed = true
                }
                .start()
    }

    private fun GoogleMap.dropPin(options: MarkerOptions): Marker? {
        val targetLatLng = options.position
        // Moves the target up by dropHeightPx in screen pixels; e.g. a target at y=500 with a 100
        // px drop starts at y=400, which is converted back to a LatLng north of the target.
        val targetPosition = projection.toScreenLocation(targetLatLng)
        targetPosition.offset(0, -dropHeightPx)
        val overPos = projection.fromScreenLocation(targetPosition)

        //calculate delta
        val offsetLat = targetLatLng.latitude - overPos.latitude
        Timber.i("drop pin at $targetLatLng, start at $overPos for dropHeight of $dropHeightPx")

        // Changes the caller's options, so the marker is first added at the raised start point.
        options.position(overPos)

        val marker = addMarker(options)

        val positionAnimator = ValueAnimator().apply {
            duration = 330L
            interpolator = BounceInterpolator()
            setFloatValues(0f, 1f)
            addUpdateListener { anim ->
                marker?.let {
                    // Only latitude is animated: the bounced fraction moves the marker from
                    // overPos down to the target latitude while longitude stays fixed.
                    it.position = LatLng(overPos.latitude + offsetLat * anim.animatedFraction, targetLatLng.longitude)
                }
            }
        }
        val fadeIn = ObjectAnimator.ofFloat(marker, "alpha", 0f, 1f).apply { duration = 100L }

        AnimatorSet().apply {
            playTogether(positionAnimator, fadeIn)
            start()
        }

        return marker
    }

}
