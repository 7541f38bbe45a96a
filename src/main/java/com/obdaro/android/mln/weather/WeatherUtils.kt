/*
 * Works out which weather channel applies from a CurrentWeatherState using a fixed order of
 * preference, and turns three-letter day abbreviations into full day names.
 */
package com.obdaro.android.mln.weather

import com.obdaro.android.mln.weather.data.CurrentWeatherState
import com.obdaro.mlndata.channels.ChannelManager
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import java.util.Locale
import kotlin.jvm.JvmStatic

object WeatherUtils {

    /**
     * Prefers the subscribed user-activated channel, then the resolved location channel, then the default channel.
     */
    @JvmStatic
    fun resolveWeatherContentChannel(
            state: CurrentWeatherState,
            mChannelManager: ChannelManager<WeatherContentChannel>
    ): WeatherContentChannel {
        val chosenSub = if (state.userActivatedChannelId.isPresent) {
            // When the user-activated id has no subscription, chosenSub is null and the next
            // choices are used instead.
            mChannelManager.getSubscription(state.userActivatedChannelId.get())
        } else null
        return when {
            chosenSub != null -> chosenSub.channel as WeatherContentChannel
            state.resolvedLocationChannel.isPresent -> state.resolvedLocationChannel.get()
            else -> state.defaultChannel
        }
    }

    @JvmStatic
    fun resolveWeatherChannelId(state: CurrentWeatherState): String {
        // Uses the same order as resolveWeatherContentChannel, but returns the user-activated id
        // even when that id has no subscription in any ChannelManager.
        return state.userActivatedChannelId.or(state.resolvedLocationChannel.transform(WeatherContentChannel::getId)).or(state.defaultChannel.id)
    }

    @JvmStatic
    fun getFullDayNameFromThreeLetterName(shortName: String): String {
        // Matching ignores case, so "MON" gives "monday", and any other input comes back tagged,
        // for example "Xyz" gives "unknown day:Xyz".
        return when (shortName.lowercase(Locale.getDefault())) {
            "mon" -> "monday"
            "tue" -> "tuesday"
            "wed" -> "wednesday"
            "thu" -> "thursday"
            "fri" -> "friday"
            "sat" -> "saturday"
            "sun" -> "sunday"
            else -> "unknown day:" + shortName
        }
    }
}
