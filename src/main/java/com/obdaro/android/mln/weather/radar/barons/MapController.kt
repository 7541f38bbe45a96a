/*
 * Exposes the map settings as Kotlin properties that callers read and assign directly. There is
 * exactly one primary layer; the secondary layers form a set, so each layer appears at most once.
 */
package com.obdaro.android.mln.weather.radar.barons

import com.google.android.gms.maps.model.CameraPosition
import com.obdaro.android.mln.weather.radar.settings.MapType

/**
 * The state of a radar map a radar screen can read and change: legend, animation, map type,
 * the weather layers shown, camera and layer opacity.
 */
interface MapController {
    var isLegendShowing: Boolean
    var isAnimating: Boolean
    var mapType: MapType
    /** The main weather layer (radar, satellite...). */
    var primaryLayer: BaronsLayer
    /** The layers drawn over the primary one (alerts, storm tracks...). */
    var secondaryLayers: Set<BaronsLayer>
    var camera: CameraPosition
    /** Opacity of the weather layers, 0 to 1. */
    var opacity: Float
}
