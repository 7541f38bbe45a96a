/*
 * Looks up which US state the device's IP maps to and reports it as a GeoRegion. An HTTPS "lookup"
 * URL with the key as "auth" is fetched through OkNetwork, and the JSON is parsed into LookupData.
 * Its country and region are then reduced to a GeoRegion. Setting overrideIp before reading
 * geoRegion adds an "ip" query parameter to that request.
 */
package com.obdaro.mlndata.compliance.geoip.ipify

import com.obdaro.mlndata.compliance.geoip.GeoIpLookup
import com.obdaro.mlndata.compliance.geoip.GeoRegion
import com.obdaro.mlndata.network.OkNetwork
import com.obdaro.mlndata.network.util.OkUtil
import okhttp3.HttpUrl
import rx.Observable
import java.util.Locale

class GeoIpProvider(
    private val network: OkNetwork,
    private val host: String,
    private val apiKey: String
) : GeoIpLookup.Provider {

    private val kUnitedStatesCode = "us"

    /**
     * Built once at construction, so host and apiKey stay fixed for this instance; newBuilder
     * below leaves this base unchanged.
     */
    private val baseUrl = HttpUrl.Builder()
        .scheme("https")
        .host(host)
        .addPathSegment("lookup")
        .addQueryParameter("auth", apiKey)
        .build()

    var overrideIp: String? = null

    /**
     * A getter, so overrideIp is read anew and a new Observable is built on each access.
     */
    override val geoRegion: Observable<GeoRegion> get() {
        val url = overrideIp?.let { ip ->
            baseUrl.newBuilder()
                .addQueryParameter("ip", ip)
                .build()
        } ?: baseUrl

        return network.getUrl(url.toString())
            .compose(OkUtil.responseAsType(LookupData::class.java))
            .map {
                val country: String? = it?.location?.country
                val region: String? = it?.location?.region

                // A null response, missing location or blank country or region all yield UNKNOWN
                // rather than OTHER.
                if (country.isNullOrBlank() || region.isNullOrBlank()) {
                    GeoRegion.UNKNOWN
                } else {
                    // Both fields are lowercased before comparing, so country "US" with a region
                    // matching UTAH.value in any letter case yields UTAH; any non-"us" country, or
                    // a US region not listed, yields OTHER.
                    when {
                        country.lowercase(Locale.getDefault()) == kUnitedStatesCode &&
                                region.lowercase(Locale.getDefault()) == GeoRegion.CALIFORNIA.value -> {
                            GeoRegion.CALIFORNIA
                        }
                        country.lowercase(Locale.getDefault()) == kUnitedStatesCode &&
                                region.lowercase(Locale.getDefault()) == GeoRegion.COLORADO.value -> {
                            GeoRegion.COLORADO
                        }
                        country.lowercase(Locale.getDefault()) == kUnitedStatesCode &&
                                region.lowercase(Locale.getDefault()) == GeoRegion.CONNECTICUT.value -> {
                            GeoRegion.CONNECTICUT
                        }
                        country.lowercase(Locale.getDefault()) == kUnitedStatesCode &&
                                region.lowercase(Locale.getDefault()) == GeoRegion.UTAH.value -> {
                            GeoRegion.UTAH
                        }
                        country.lowercase(Locale.getDefault()) == kUnitedStatesCode &&
                                region.lowercase(Locale.getDefault()) == GeoRegion.VIRGINIA.value -> {
                            GeoRegion.VIRGINIA
                        }
                        else -> {
                            GeoRegion.OTHER
                        }
                    }
                }

            }
    }
}
