/*
 * Rounds a location's latitude and longitude to a fixed number of decimal places. It returns a
 * modified copy and leaves the input untouched.
 */
package com.obdaro.android.tools.data

import android.location.Location

import kotlin.math.roundToInt

object LocationUtils {
    @JvmStatic
    fun fuzLocationToPrecision(location : Location, decimalPrecision : Int) : Location {
        // Precision must be at least 1; zero also throws.
        if (decimalPrecision <= 0) {
            throw IllegalStateException("don't freakin call fuz with a negative precision you ass.");
        }

        val fuzLocation = Location(location)
        val fuz = Math.pow(10.0, decimalPrecision.toDouble())

        // Scales, rounds to an Int and divides back. For precision 2, 51.50735 * 100 = 5150.735,
        // which rounds to 5151, giving 51.51.
        val fuzzedLat = (fuzLocation.latitude * fuz).roundToInt() / fuz
        val fuzzedLong = (fuzLocation.longitude * fuz).roundToInt() / fuz

        fuzLocation.latitude = fuzzedLat
        fuzLocation.longitude = fuzzedLong

        return fuzLocation

    }

}
