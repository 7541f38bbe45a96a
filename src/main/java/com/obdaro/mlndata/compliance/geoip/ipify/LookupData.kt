/*
 * Gson model of the lookup response: the IP and an optional location giving country and region.
 */
package com.obdaro.mlndata.compliance.geoip.ipify

import com.google.gson.annotations.Expose

data class LookupData(
    @Expose val ip: String?,
    @Expose val location: Location?
) {
    data class Location(
        @Expose val country: String?,
        @Expose val region: String?
    )
}
