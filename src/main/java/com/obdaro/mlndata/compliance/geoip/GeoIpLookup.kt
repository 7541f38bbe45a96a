/*
 * Maps the region a provider reports to a Compliance value, waiting at most one second for it. The
 * five listed states mean CCPA and OTHER means NONE. Anything else, or any failure, means UNKNOWN.
 */
package com.obdaro.mlndata.compliance.geoip

import com.obdaro.mlndata.compliance.Compliance
import java.util.concurrent.TimeUnit
import rx.Observable

class GeoIpLookup(
    val provider: Provider
) {

    interface Provider {
        val geoRegion: Observable<GeoRegion>
    }

    /**
     * Fallback when no provider is configured, so every lookup yields Compliance.UNKNOWN.
     */
    object NoProvider: Provider {
        override val geoRegion: Observable<GeoRegion>
            get() = Observable.just(GeoRegion.UNKNOWN)
    }

    fun lookupComplianceAreas(): Observable<Compliance> {
        // single() errors on an empty stream or on a second region, and timeout errors after a
        // one-second gap; onErrorResumeNext turns each of these into UNKNOWN.
        return provider.geoRegion
            .timeout(1, TimeUnit.SECONDS)
            .map { region ->
                when (region) {
                    GeoRegion.CALIFORNIA,
                    GeoRegion.COLORADO,
                    GeoRegion.CONNECTICUT,
                    GeoRegion.UTAH,
                    GeoRegion.VIRGINIA -> Compliance.CCPA
                    GeoRegion.OTHER -> Compliance.NONE
                    else -> Compliance.UNKNOWN
                }
            }
            .single()
            .onErrorResumeNext(Observable.just(Compliance.UNKNOWN))
    }
}
