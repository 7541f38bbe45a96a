/*
 * Adapts a WeatherMapExt to MapController, turning property writes into map calls for legend,
 * animation, base map type, radar layers, camera and opacity. Legend, map type and camera are read
 * straight from mapExt. Animation, layers and opacity keep their state here, and the layer setters
 * compare old with new values so only changed layers are touched.
 */
package com.obdaro.android.mln.weather.radar.barons

import com.baronservices.velocityweather.Map.WeatherMap
import com.baronservices.velocityweather.Map.WeatherMapExt
import com.obdaro.android.mln.weather.radar.settings.MapType
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CameraPosition
import kotlin.properties.Delegates
import timber.log.Timber

internal class WeatherMapExtController(
        val mapExt: WeatherMapExt,
        val animationLoadingProgressListener: WeatherMap.AnimationLoadingProgressListener
) : MapController {

    /**
     * This refresh period is restored when animation stops, because starting animation sets the
     * period to 0.
     */
    private val savedRefreshPeriod = 5

    override var isLegendShowing: Boolean
        get() = mapExt.isLegendViewVisible
        set(value) {
            Timber.d("Setting legend showing to %B", value)
            if (value) {
                mapExt.showLegendView()
            } else {
                mapExt.hideLegendView()
            }
        }

    /**
     * The observable fires on every assignment, even of the same value, so setting true twice
     * calls startAnimation twice. The stored flag is never read back from mapExt.
     */
    override var isAnimating by Delegates.observable(false) { _, _, newValue ->
        Timber.d("Settings isAnimating to %B", newValue)
        if (newValue) {
            mapExt.setRefreshPeriod(0)
            mapExt.startAnimation(animationLoadingProgressListener)
        } else {
            mapExt.setRefreshPeriod(savedRefreshPeriod)
            mapExt.stopAnimation()
        }
    }

    override var mapType: MapType
        get() = when (mapExt.mapType) {
            GoogleMap.MAP_TYPE_HYBRID -> MapType.HYBRID
            GoogleMap.MAP_TYPE_NORMAL -> MapType.STANDARD
            GoogleMap.MAP_TYPE_SATELLITE -> MapType.SATELLITE
            else -> error("Unknown map type ${mapExt.mapType}")
        }
        set(value) {
            Timber.d("Setting maptype to %s", value)
            mapExt.mapType = when (value) {
                MapType.STANDARD -> GoogleMap.MAP_TYPE_NORMAL
                MapType.HYBRID -> GoogleMap.MAP_TYPE_HYBRID
                MapType.SATELLITE -> GoogleMap.MAP_TYPE_SATELLITE
            }
        }

    override var primaryLayer: BaronsLayer by Delegates.observable(BaronsLayer.NoLayer) { _, oldLayer, newLayer ->
        if (oldLayer != newLayer) {
            Timber.d("Changing primary layer from %s (%s) -> %s (%s)",
                    oldLayer.label, oldLayer.code,
                    newLayer.label, newLayer.code)
            // The old layer is removed before the new one is added, and the first assignment
            // removes the initial NoLayer.
            oldLayer.removeLayer(mapExt)
            newLayer.addLayer(mapExt)
        }
    }

    /**
     * Set differences leave unchanged layers in place: going from {A, B} to {B, C} removes A, then
     * adds C, and leaves B alone.
     */
    override var secondaryLayers: Set<BaronsLayer> by Delegates.observable(setOf()) { _, oldSet, newSet ->
        if (oldSet != newSet) {
            (oldSet - newSet).forEach { layer ->
                Timber.d("removing secondary layer %s (%s)", layer.label, layer.code)
                layer.removeLayer(mapExt)
            }
            (newSet - oldSet).forEach { layer ->
                Timber.d("adding secondary layer %s (%s)", layer.label, layer.code)
                layer.addLayer(mapExt)
            }
        }
    }

    override var camera: CameraPosition
        get() = mapExt.cameraPosition
        set(value) {
            Timber.d("moving camera to %s @ zoom %.2f", value.target, value.zoom)
            // Only the target and zoom are passed on, so the bearing and tilt of value are
            // dropped.
            mapExt.moveCamera(value.target, value.zoom)
        }

    /**
     * The getter returns this cached value, so the initial 0.7 is not sent to mapExt until opacity
     * is first set.
     */
    private var _opacity = 0.7f
    override var opacity: Float
        get() = _opacity
        set(value) {
            Timber.d("setting opacity to %s", value)
            _opacity = value
            mapExt.setLayersOpacity(value)
        }
}
