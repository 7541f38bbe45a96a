/*
 * Models the radar layers a map can show as a closed set of kinds, each able to switch itself on
 * and off on a WeatherMapExt. Config entries reach a kind through convert, and tryConvert turns a
 * bad entry into a logged null.
 */
package com.obdaro.android.mln.weather.radar.barons

import com.baronservices.velocityweather.Map.TileProductLayer.TileProductLayer
import com.baronservices.velocityweather.Map.WeatherMapExt
import timber.log.Timber

sealed class BaronsLayer(val label: String, val code: String) {
    object NoLayer : BaronsLayer("No layer visible", "No layer visible")

    /**
     * Polygons only toggle a map flag rather than adding a layer, and built-in products are always
     * added at opacity 1.0f.
     */
    fun addLayer(mapExt: WeatherMapExt) {
        when(this) {
            is PolygonLayer -> mapExt.nwsAlertPolygonsEnabled = true
            is TileLayer -> mapExt.addTileProduct(code, config, opacity, timestep, animated, zIndex)
            is BuiltIn -> mapExt.addMapProduct(product, 1.0f)
            NoLayer -> Timber.d("Ignoring request to add NoLayer")
        }
    }

    /**
     * Removes every TileProductLayer on the map whose productCode matches, so duplicate layers
     * with this code all go.
     */
    fun removeLayer(mapExt: WeatherMapExt) {
        when (this) {
            is PolygonLayer -> mapExt.nwsAlertPolygonsEnabled = false
            is TileLayer -> mapExt.getLayersByType(TileProductLayer::class.java)
                .map { it as TileProductLayer }
                .filter { it.productCode == code }
                .forEach { mapExt.removeTileProduct(it) }
            is BuiltIn -> mapExt.removeMapProduct(product)
            NoLayer -> Timber.d("Ignoring request to remove NoLayer")
        }
    }

    class BuiltIn(name: String, code: String, val product: WeatherMapExt.Product) :
        BaronsLayer(name, code)

    class PolygonLayer(label: String) : BaronsLayer(label, CODE) {
        companion object {
            const val CODE = "alert-poly"
        }
    }

    class TileLayer(
        label: String,
        code: String,
        val config: String,
        val opacity: Float,
        val timestep: Float,
        val animated: Boolean,
        val zIndex: Float
    ) : BaronsLayer(label, code)

    /**
     * NoLayer's label and code are the same string, so its hash is always 0, because x xor x is 0.
     */
    override fun hashCode(): Int {
        return label.hashCode() xor code.hashCode()
    }

    // Layers are equal when they share a class and the hash of label and code.
    override fun equals(other: Any?): Boolean {
        return other != null && other::class == this::class && other.hashCode() == hashCode()
    }

    companion object {
        @JvmStatic
        fun convert(data: BaronsProductConfig.Data.Layer): BaronsLayer {
            // Kinds are chosen in order: the alert-polygon code first, then any built-in Product
            // with this code, and otherwise a tile layer. For example, code "alert-poly" gives a
            // PolygonLayer.
            if (data.code == null || data.label == null) {
                throw IllegalStateException("Unable to create barons layer without code and label")
            }
            return if (data.code == PolygonLayer.CODE) {
                PolygonLayer(data.label)
            } else builtinMap[data.code]?.let { product ->
                BaronsLayer.BuiltIn(data.label, data.code, product)
            } ?: BaronsLayer.TileLayer(
                data.label ?: error("Null label in barons layer data"),
                data.code ?: error("Null code in barons layer data"),
                data.config  ?: error("Null config in barons layer data"),
                data.opacity ?: error("Null opacity in barons layer data"),
                data.timestep ,
                data.animate ,
                1.0f
            )
        }

        @JvmStatic
        fun tryConvert(data: BaronsProductConfig.Data.Layer): BaronsLayer? {
            // Catches any Throwable, including the error() thrown when a tile layer lacks config
            // or opacity.
            return try {
                convert(data)
            } catch (e: Throwable) {
                Timber.e(e, "Failed to parse barons layer %s", data)
                null
            }
        }

        /**
         * Keys each Product by its code, and if two products share a code, associateBy keeps the
         * last one.
         */
        private val builtinMap = WeatherMapExt.Product.values().associateBy { it.code }
    }

}
