/*
 * Puts weather channel lookup behind an interface. Impl resolves the current channel from the
 * state and the manager through WeatherUtils, and finds other channels by subscription id.
 */
package com.obdaro.android.mln.weather.radar.barons

import com.obdaro.android.mln.weather.WeatherUtils
import com.obdaro.android.mln.weather.data.CurrentWeatherState
import com.obdaro.mlndata.channels.ChannelManager
import com.obdaro.mlndata.channels.weather.WeatherContentChannel

interface WeatherStateInteractor {

    val currentChannel: WeatherContentChannel

    fun getChannelForId(channelId: String): WeatherContentChannel

    /**
     * Resolves the current weather channel and looks up subscribed channels by id
     */
    class Impl(
            val state: CurrentWeatherState,
            val manager: ChannelManager<WeatherContentChannel>
    ): WeatherStateInteractor {
        /**
         * This is recomputed on each read and not cached.
         */
        override val currentChannel: WeatherContentChannel
            get() = WeatherUtils.resolveWeatherContentChannel(state, manager)
        /**
         * Throws NullPointerException when no subscription exists for channelId.
         */
        override fun getChannelForId(channelId: String): WeatherContentChannel =
                manager.getSubscription(channelId)!!.channel
    }
}
