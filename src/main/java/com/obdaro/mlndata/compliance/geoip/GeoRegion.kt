/*
 * Regions a provider can report; OTHER and UNKNOWN share an empty value.
 */
package com.obdaro.mlndata.compliance.geoip

enum class GeoRegion(val value: String) {
    CALIFORNIA("ca"),
    COLORADO("co"),
    CONNECTICUT("ct"),
    UTAH("ut"),
    VIRGINIA("va"),
    OTHER(""),
    UNKNOWN("")
}
