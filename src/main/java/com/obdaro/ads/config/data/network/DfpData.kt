/*
 * Holds the DFP network's JSON fields once AdNetworkData.parse has deserialized them, and converts
 * them to AdNetworkConfig.DFP, filling in defaults. The companion's parseParameter separately
 * reads a request parameter element into a DFP display or native parameter.
 */
package com.obdaro.ads.config.data.network

import com.obdaro.ads.config.AdNetworkConfig
import com.obdaro.ads.config.AdNetworkParameter
import com.obdaro.ads.config.HeaderNetworkConfig
import com.obdaro.ads.config.ParseIssue
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.Locale
import kotlin.jvm.JvmStatic

/**
 * adUnitId comes from the JSON key "id", which is separate from the network id that createConfig
 * receives.
 */
internal data class DfpData(
    @SerializedName("id") @Expose val adUnitId: String?, //required
    @Expose val appOpenTemplateId: String?,
    @Expose val bannerRotationDelay: Int?,
    @Expose val headerNetworkId: String?,
    @Expose val attachAdId: Boolean?,
    @Expose val attachLocation: Boolean?,
    @Expose val timeOut: String?
) : AdNetworkData.TypedNetworkData {

    override fun createConfig(id: String, headerNetworks: Map<String, HeaderNetworkConfig>) : AdNetworkConfig {
        // Throwing rather than returning null lets AdNetworkData.parse record this DFP-specific
        // reason together with the data.
        val adUnitId = adUnitId ?: throw ParseIssue.Error(ParseIssue.Reason.NETWORK_DFP_MISSING_REQ_CONFIG, data = this)
        // Rotation delay defaults to 30 and the timeout to 10. Null booleans become false. A
        // headerNetworkId of "hb1" is kept only if headerNetworks has that key, otherwise it
        // becomes null.
        return AdNetworkConfig.DFP(
            id = id,
            adUnitId = adUnitId,
            bannerRotationDelay = bannerRotationDelay ?: 30,
            appOpenTemplateId = appOpenTemplateId,
            headerNetworkId = headerNetworkId?.takeIf { headerNetworks.containsKey(it) },
            attachAdId = attachAdId == true,
            attachLocation = attachLocation == true,
            timeOut = parseTimeOut(timeOut)
        )
    }

    /**
     * Private shape used only to deserialize a request parameter element.
     */
    private data class RequestParamData(
        @Expose val adType: String?,
        @Expose val adSize: List<String>?
    )

    companion object {
        //maps request parameters to a DFP display (with known sizes) or native parameter
        @JvmStatic fun parseParameter(context: JsonDeserializationContext, parameter: JsonElement): AdNetworkParameter.Dfp? {
            val data = context.deserialize<RequestParamData>(parameter, RequestParamData::class.java)
            // adType is lowercased, so "Display" or "NATIVE" also match. A null result or a
            // missing adType gives null.
            return when (data?.adType?.lowercase(Locale.getDefault())) {
                "display" -> data.adSize?.asSequence()
                    ?.filterNotNull()
                    ?.mapNotNull { size ->
                        when (size.lowercase(Locale.getDefault())) {
                            "banner" -> AdNetworkParameter.Dfp.AdSize.BANNER
                            "rectangle" -> AdNetworkParameter.Dfp.AdSize.RECTANGLE
                            else -> null
                        }
                    }?.toList()?.takeIf { it.isNotEmpty() }?.let {
                        // Unknown and null sizes are dropped, and an empty result gives null. For
                        // example, ["Banner", "other"] becomes Display([BANNER]), while ["other"]
                        // becomes null.
                        AdNetworkParameter.Dfp.Display(it)
                    }
                "native" -> AdNetworkParameter.Dfp.Native
                else -> null
            }
        }
    }
}
