/*
 * Adapts a Barons weather map view to the MapController interface for the UI. Each public map
 * property is delegated through one of two PropertyGate instances, with a starting value, to the
 * matching property of a WeatherMapExtController. The ready gate is opened in onWeatherMapReady
 * and the load gate in onWeatherMapLoaded. Timeline and loading callbacks drive the two progress
 * values of the bar and report play-state changes to onAnimationChangedListener.
 */
package com.obdaro.android.mln.weather.radar.barons

import android.widget.ProgressBar
import com.baronservices.velocityweather.Core.ProductInstance
import com.baronservices.velocityweather.Map.Layer
import com.baronservices.velocityweather.Map.WeatherMap
import com.baronservices.velocityweather.Map.WeatherMapExt
import com.baronservices.velocityweather.Map.WeatherMapView
import com.obdaro.android.mln.weather.radar.settings.MapType
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.ixrotor.android.mln.kotlin.extensions.PropertyGate
import timber.log.Timber

/**
 * Wrap the Barons API with a simpler interface for UI
 */
class BaronsMapManager(mapView: WeatherMapView, val animationProgress: ProgressBar) : MapController,
    WeatherMap.OnCreateWeatherMapListener, WeatherMap.OnWeatherMapDelegate,
    WeatherMap.AnimationLoadingProgressListener, WeatherMap.OnWeatherMapProductInstancesListener {

    /**
     * This manager is passed as the listener argument, so it receives the map's callbacks.
     */
    val mapExt: WeatherMapExt = WeatherMapExt(mapView, mapView.context, this)
    private val controller = WeatherMapExtController(mapExt, this)

    /** Things to wait on for the map to load */
    private val onLoadGate = PropertyGate()

    /** Things to wait on for the map to be ready */
    private val onReadyGate = PropertyGate()

    override var isLegendShowing: Boolean by onLoadGate.wrap(false, controller::isLegendShowing)

    override var isAnimating: Boolean by onLoadGate.wrap(false, controller::isAnimating)
    /**
     * Map type and camera use the ready gate, while the other properties use the load gate.
     */
    override var mapType: MapType by onReadyGate.wrap(MapType.STANDARD, controller::mapType)

    override var primaryLayer: BaronsLayer by onLoadGate.wrap(
        BaronsLayer.NoLayer,
        controller::primaryLayer
    )
    override var secondaryLayers: Set<BaronsLayer> by onLoadGate.wrap(
        setOf(),
        controller::secondaryLayers
    )

    override var camera: CameraPosition by onReadyGate.wrap(
        CameraPosition.fromLatLngZoom(LatLng(0.0, 0.0), 1f),
        controller::camera
    )

    override var opacity: Float by onLoadGate.wrap(0.66f, controller::opacity)

    val isMapLoaded: Boolean
        get() = mapExt.isLoaded()

    var onAnimationChangedListener: ((Boolean) -> Unit)? = null

    /**
     * Goes through the camera delegate, so it is gated exactly like a direct camera assignment.
     */
    fun setViewport(target: LatLng, zoom: Float) {
        camera = CameraPosition.fromLatLngZoom(target, zoom)
    }

    fun setOnLongClickListener(listener: WeatherMap.OnWeatherMapLongClickListener?) {
        mapExt.setOnWeatherMapLongClickListener(listener)
    }

    override fun onWeatherMapReady() {
        Timber.i("Barons weather map is now ready - $this")

        mapExt.setRefreshPeriod(5)

        onReadyGate.open()
    }

    override fun onWeatherMapLoaded(throwable: Throwable?) {
        Timber.i("Barons weather map is now loaded")

        // setting next delegate
        mapExt.setOnWeatherMapDelegate(this)
        mapExt.setOnWeatherMapProductInstancesListener(this)

        onLoadGate.open()
    }

    private var lastStateIsPlaying = false
    override fun onProductInstancesUpdate(layer: Layer?, productInstances: List<ProductInstance>?) {
        // If animation is wanted but the timeline is not reporting play, assigning true again
        // sends it through the controller now that a layer has downloaded.
        if (isAnimating && !lastStateIsPlaying) { // Still animating, layer has been downloaded
            isAnimating = true
        }
    }

    override fun onProgressChanged(progress: Int) {
        // Secondary progress shows loading, while primary progress shows playback position.
        animationProgress.secondaryProgress = progress
    }

    override fun onTimelineStateChanged(state: Int, instance: ProductInstance?, progress: Int) {
        // states 0 and 1 count as playing
        val isPlaying = state == 0 ||
                state == 1

        if (isPlaying) {
            animationProgress.progress = progress
        }

        if (isPlaying != lastStateIsPlaying) {
            lastStateIsPlaying = isPlaying
            onAnimationChangedListener?.invoke(isPlaying)
        }
    }
}
