/*
 * Downloads a JSON layer configuration chosen by an access key and turns it into lists of primary
 * and secondary radar layers, with lookups over those lists. getConfig builds the address, parses
 * the response into Data, keeps only the phone group and builds the config. Callers then pick
 * layers by code with the two instance methods.
 */
package com.obdaro.android.mln.weather.radar.barons

import com.obdaro.mlndata.network.OkNetwork
import com.obdaro.mlndata.network.util.OkUtil
import com.google.gson.annotations.Expose
import rx.Single

data class BaronsProductConfig(val primaryLayers: List<BaronsLayer>, val secondary: List<BaronsLayer>) {
    fun getPrimaryLayer(layerCode: String?): BaronsLayer {
        // A null or unknown code falls back to the first primary layer, so this requires at least
        // one primary layer to have been converted.
        return primaryLayers.find { it.code == layerCode } ?: primaryLayers[0]
    }

    fun getEnabledSecondaryLayers(secondaryCodes: Set<String>): Set<BaronsLayer> {
        // Requested codes with no matching layer are ignored, and the set drops layers equal as
        // data.
        return secondary.filter { it.code in secondaryCodes }.toSet()
    }

    data class Data(@Expose val phone: LayerGroup?,
                    @Expose val tablet: LayerGroup?) {
        data class LayerGroup(@Expose val primary: List<Layer>?,
                              @Expose val secondary: List<Layer>?)

        data class Layer(@Expose val label: String?,
                         @Expose val code: String?,
                         @Expose val config: String?,
                         @Expose val interval: Int?,
                         @Expose val frames: List<Int>?,
                         @Expose val opacity: Float?,
                         @Expose val defaultLayer: Boolean?,
                         @Expose val animate: Boolean = false,
                         @Expose val timestep: Float = 0F)
    }

    companion object {
        private const val CONFIG_URL = "https://s3.amazonaws.com/static.baron.mobile.apps/jsonConfigs_Ixrotor/%s/productConfig.json"

        fun getConfig(network: OkNetwork,
                      accessKey: String): Single<BaronsProductConfig> {
            // The access key fills the single %s placeholder in the path.
            val url = String.format(CONFIG_URL, accessKey)
            return network.getUrl(url)
                .compose(OkUtil.responseAsType(Data::class.java))
                .map { data ->
                    // Only the phone layer group is used; primary layers are always animated
                    val primary: List<BaronsLayer> = data.phone
                        ?.primary
                        ?.mapNotNull { BaronsLayer.tryConvert(it.copy(animate = true)) }
                        .orEmpty()
                    // Secondary layers keep their parsed animate value, which defaults to false
                    // when absent.
                    val secondary: List<BaronsLayer> = data.phone
                        ?.secondary
                        ?.mapNotNull { BaronsLayer.tryConvert(it) }
                        .orEmpty()
                    BaronsProductConfig(primary, secondary)
                }
                .toSingle()
        }
    }
}
