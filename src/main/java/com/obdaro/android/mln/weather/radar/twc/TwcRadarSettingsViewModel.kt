/*
 * Holds the radar display settings: opacity, map type, one base layer and a set of overlays, each
 * seeded from TwcRadarSettings and written back to it. Selections and the lists of what is
 * available arrive through the setters. The chosen layer and overlays are checked against what is
 * available before they are published. The layer is then paired with the opacity into a single
 * Layer value.
 */
package com.obdaro.android.mln.weather.radar.twc

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.ixrotor.android.mln.kotlin.extensions.lifecycle.CombineMediator
import com.wsi.mapsdk.map.WSIMapType
import timber.log.Timber

class TwcRadarSettingsViewModel(application: Application) : AndroidViewModel(application){
    private val prefs = getApplication<Application>().let { TwcRadarSettings.from(it) }

    /**
     * Opacity starts at full (1f) and the map type at LIGHT when nothing is stored.
     */
    private val _opacity = MutableLiveData(prefs.opacity?:1f)
    private val _mapType = MutableLiveData(prefs.mapType ?: WSIMapType.LIGHT)


    private val _selectedLayer = MutableLiveData(prefs.layer)
    private val _availableLayers = MutableLiveData<Set<String>>()
    // Falls back to the first available layer and only publishes a layer that is actually available
    private val _layer = CombineMediator(_selectedLayer, _availableLayers) { l, sl ->
        when(l){
            null -> sl?.firstOrNull()
            else -> l
        }?.let {
            // A pick that is not in the available set yields null. For example, selected "x" with
            // available {"a","b"} gives null. With no selection, "a" is taken, because toSet keeps
            // insertion order. Only an accepted layer is written to prefs.
            val correct =  sl?.contains(it) == true
            when (correct) {
                true -> Timber.w("Layer updated to $it with selected ($l) from ($sl)").run { prefs.layer = it ; it }
                false -> null
            }
        }

    }

    private val _activeOverlays = MutableLiveData(prefs.overlays)
    private val _availableOverlays = MutableLiveData<Set<String>>()
    /**
     * Keeps only the overlays that are currently available, then stores them. For example, active
     * {rain, wind} with available {wind, snow} gives {wind}. Until an available set arrives, the
     * lambda returns null.
     */
    private val _overlays = CombineMediator(_activeOverlays, _availableOverlays) { v, al ->
        al?.let { available -> v?.intersect(available) }?.also {
            prefs.overlays = it
        }
    }


    val opacity: LiveData<Float> = _opacity
    val mapType: LiveData<WSIMapType> = _mapType
    val layer: LiveData<Layer> = CombineMediator(
        _layer,
        _opacity
    ) { l, o ->

        when {
            // A Layer is built only when both a valid layer name and an opacity are present.
            l == null || o == null -> {
                Timber.w("Skipping publish of layer missing something layer=$l opacity=$o")
                null
            }
            else -> Layer(l, o)
        }
    }



    data class Layer(val name: String, val opacity: Float)

    val availableLayers: LiveData<Set<String>> = _availableLayers
    val overlays: LiveData<Set<String>> = _overlays

    val availableOverlays: LiveData<Set<String>> = _availableOverlays

    fun setOpacity(opacity: Float) {
        // Clamped to 0..1, so 1.5 is stored as 1.0 and -0.2 as 0.0.
        val v = opacity.coerceIn(0f, 1f)
        prefs.opacity = v
        _opacity.value = v
    }

    fun setMapType(mapType: WSIMapType) {
        Timber.i("SettingsVM mapType set to $mapType")
        prefs.mapType = mapType
        _mapType.value = mapType
    }

    /**
     * Not persisted here. It is saved only when _layer accepts it against the available layers.
     */
    fun setLayer(layerName: String) {
        _selectedLayer.value = layerName
    }

    fun setAvailableLayers(layers: Iterable<String>) {
        _availableLayers.value = layers.toSet()
    }

    fun setOverlays(overlays: Iterable<String>) {
        _activeOverlays.value = overlays.toSet()
    }

    fun setAvailableOverlays(overlays: Iterable<String>) {
        Timber.d("Available overlays are $overlays")
        _availableOverlays.value = overlays.toSet()
    }
}
