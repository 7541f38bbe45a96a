/*
 * Keeps a radar map view in step with the stored radar settings and the product config. The
 * presenter caches the current primary and secondary layers, and refreshVisibleLayers sends only
 * the layers that changed to the attached view, while attach pushes everything. User actions first
 * write to radarSettings, then either refresh the layers or forward the new value to the view. The
 * map center comes from a locked channel if one was given, otherwise from the current channel, and
 * it is held back until attach when no view is present.
 */
package com.obdaro.android.mln.weather.radar.barons.mvp

import com.obdaro.android.mln.weather.radar.barons.BaronsLayer
import com.obdaro.android.mln.weather.radar.barons.BaronsProductConfig
import com.obdaro.android.mln.weather.radar.barons.WeatherStateInteractor
import com.obdaro.android.mln.weather.radar.settings.MapType
import com.obdaro.android.mln.weather.radar.settings.RadarSettings
import com.google.android.gms.maps.model.LatLng
import com.ixrotor.android.mln.kotlin.extensions.WeakRef

class BaronsLayerPresenter(
        val productConfig: BaronsProductConfig,
        val radarSettings: RadarSettings,
        val weatherState: WeatherStateInteractor,
        lockedChannelId: String? = null
) {

    interface View {
        fun setMapCenter(center: LatLng)
        fun setPrimaryLayer(primary: BaronsLayer)
        fun setSecondaryLayers(secondary: Set<BaronsLayer>)
        fun setOpacity(alpha: Float)
        fun setMapType(mapType: MapType)
        fun setAnimating(isAnimating: Boolean)

        fun openLocationSelect()
        fun openLayerSelection(layerSelect: LayerSelectionData)
        fun openMapSettings(mapType: MapType, opacity: Float)
    }

    data class LayerSelectionData(
            val primaryIndex: Int,
            val primaryLayers: List<BaronsLayer>,
            val secondaries: List<Selectable>?
    ) {
        data class Selectable(
                val isSelected: Boolean,
                val layer: BaronsLayer
        )
    }

    /**
     * The view is set through the WeakRef delegate, and every view call uses ?. so it is skipped
     * whenever viewRef is null, for example after detach.
     */
    private var viewRef: View? by WeakRef<View>(null)

    /**
     * Resolved once at construction; when set, mapCenter always returns it and channel updates
     * have no visible effect.
     */
    val lockedLocation: LatLng? = lockedChannelId?.let { weatherState.getChannelForId(it).let { LatLng(it.latitude, it.longitude) } }
    private val mapCenter: LatLng
        get() = lockedLocation ?: channelCenter

    private var channelCenter: LatLng = currentMapCenter(weatherState)
    /**
     * Starts true so the first attach sends a center; requestMapCenterUpdate sets it again when it
     * runs with no view.
     */
    private var viewNeedsNewCenter: Boolean = true

    private var isAnimating: Boolean = false

    // local cache of the current layer so we don't need to look them up in the settings on every change.
    private var primaryLayer: BaronsLayer = BaronsLayer.NoLayer
    private var secondaryLayers: Set<BaronsLayer> = setOf()
    private var isSecondaryDisabled: Boolean = false

    /* -- View Handling ----------------------------------------------------------------------- */

    fun attach(view: View) {
        viewRef = view
        // Forced so both layers reach a newly attached view even when the cache already matches
        // the settings.
        refreshVisibleLayers(forced = true)
        if(viewNeedsNewCenter) {
            view.setMapCenter(mapCenter)
            viewNeedsNewCenter = false
        }
        view.setOpacity(radarSettings.opacity)
        view.setMapType(radarSettings.mapType)
        view.setAnimating(isAnimating)
    }

    fun detach() { viewRef = null }

    /* -- User Actions ------------------------------------------------------------------------ */

    fun selectLocation() {
        viewRef?.openLocationSelect()
    }

    fun requestMapCenterUpdate() {
        channelCenter = currentMapCenter(weatherState)
        // Without a view the new center is only recorded, and the next attach sends it.
        viewRef?.setMapCenter(mapCenter) ?: run { viewNeedsNewCenter = true }
    }

    fun setPrimary(primaryCode: String) {
        radarSettings.primaryLayerCode = primaryCode
        refreshVisibleLayers()
    }

    fun setSecondaryLayers(secondaryCodes: List<String>) {
        radarSettings.secondaryLayerCodes = secondaryCodes.toSet()
        refreshVisibleLayers()
    }

    fun selectLayers() {
        // Stopping first lets secondaries be shown again before the selection screen opens.
        stopAnimation()

        val primaryLayers = productConfig.primaryLayers
        val secondariesList = productConfig.secondary
        val selectedSecondaries = radarSettings.secondaryLayerCodes

        val selectionData = LayerSelectionData(
                primaryIndex = primaryLayers.indexOf(primaryLayer),
                primaryLayers = primaryLayers,
                secondaries = secondariesList.map {
                    LayerSelectionData.Selectable(it.code in selectedSecondaries, it)
                }
        )

        viewRef?.openLayerSelection(selectionData)
    }

    fun configureMap() {
        viewRef?.openMapSettings(radarSettings.mapType, radarSettings.opacity)
    }

    fun setOpacity(alpha: Float) {
        radarSettings.opacity = alpha
        viewRef?.setOpacity(alpha)
    }

    fun setMapType(mapType: MapType) {
        radarSettings.mapType = mapType
        viewRef?.setMapType(mapType)
    }

    fun toggleAnimation() {
        // Trace from idle: isSecondaryDisabled becomes true, the refresh sends an empty secondary
        // set, then isAnimating becomes true; the next call flips both back and the refresh
        // restores the enabled secondaries. isAnimating is updated only after the refresh.
        isSecondaryDisabled = !isAnimating // disable the secondary visibility for all state updates while animating
        val shouldAnimate = isSecondaryDisabled

        refreshVisibleLayers()

        isAnimating = shouldAnimate
        viewRef?.setAnimating(isAnimating)
    }

    fun stopAnimation() {
        // Only toggles while running, so this never starts an animation.
        if(isAnimating) toggleAnimation()
    }

    /* -- Internal Logic -------------------------------------------------------------------- */

    private fun refreshVisibleLayers(forced: Boolean = false) {
        val primary = productConfig.getPrimaryLayer(radarSettings.primaryLayerCode)

        val secondaries = when {
            isSecondaryDisabled -> emptySet<BaronsLayer>() // secondary is disabled temporarily to re-show just the primary
            else -> productConfig.getEnabledSecondaryLayers(radarSettings.secondaryLayerCodes)
        }

        // A forced call marks both as changed; otherwise equality against the cache decides, so
        // repeated calls with unchanged settings send nothing.
        val primaryChanged = forced || primary != primaryLayer
        val secondaryChanged = forced || secondaries != secondaryLayers

        primaryLayer = primary // the cache is updated before the view is notified below
        secondaryLayers = secondaries

        if(primaryChanged) viewRef?.setPrimaryLayer(primaryLayer)
        if(secondaryChanged) viewRef?.setSecondaryLayers(secondaryLayers)
    }

    /**
     * Reads the interactor's current channel coordinates, both at construction and on each
     * requestMapCenterUpdate.
     */
    private fun currentMapCenter(interactor: WeatherStateInteractor): LatLng = with(interactor.currentChannel) {
        LatLng(latitude, longitude)
    }

}
