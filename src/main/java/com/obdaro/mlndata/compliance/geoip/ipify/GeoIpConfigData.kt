/*
 * Gson-exposed holder for an optional API key and host, plus a NAME constant.
 */
package com.obdaro.mlndata.compliance.geoip.ipify

import com.google.gson.annotations.Expose

data class GeoIpConfigData(
    @Expose val apiKey: String?,
    @Expose val host: String?
) {
    companion object {
        const val NAME = "naviga"
    }
}
