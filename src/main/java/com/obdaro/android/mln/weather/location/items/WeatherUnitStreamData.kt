/*
 * A row that marks where the unit selector goes; its id comes from hashCode.
 */
package com.obdaro.android.mln.weather.location.items

import com.ixrotor.android.mln.streams.adapter.StreamData

class WeatherUnitStreamData : StreamData {
    override fun getId(): String {
        return hashCode().toString()
    }


}
