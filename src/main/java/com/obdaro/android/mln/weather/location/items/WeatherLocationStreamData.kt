/*
 * Models the rows of a weather-location list as two kinds: Managed rows tied to a channel id held
 * in a ChannelManager, and a Static row that stands for the resolved-location or default channel.
 * No row stores the state or the manager. Each method takes the CurrentWeatherState or
 * ChannelManager as an argument, so its result reflects those objects at the moment of the call.
 * Selection lives in the state: a Managed row is selected when the user-activated id equals its
 * channelId, and the Static row is selected when no user-activated id is present.
 */
package com.obdaro.android.mln.weather.location.items

import com.obdaro.android.mln.weather.data.CurrentWeatherState
import com.obdaro.mlndata.channels.ChannelManager
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import com.ixrotor.android.mln.streams.adapter.StreamData

sealed class WeatherLocationStreamData : StreamData, StreamData.RouterRemovable, StreamData.Movable {
    enum class Type {
        MANAGED, RESOLVED, DEFAULT
    }

    enum class PushState {
        DISABLED, ON, OFF
    }

    abstract fun getChannelType(state: CurrentWeatherState): Type
    abstract fun getPushState(manager: ChannelManager<WeatherContentChannel>): PushState

    abstract fun isSelected(state: CurrentWeatherState): Boolean
    abstract fun setSelected(state: CurrentWeatherState,manager : ChannelManager<WeatherContentChannel>)
    abstract fun isManaged(manager: ChannelManager<WeatherContentChannel>) : Boolean
    abstract fun getChannel(state: CurrentWeatherState, manager: ChannelManager<WeatherContentChannel>): WeatherContentChannel

    /**
     * Only Managed rows can be moved or removed; the Static row stays in place.
     */
    override fun isMovable() = this is Managed

    override fun isRemovable() = this is Managed

    /**
     * isWxPushEnabled gates the OFF state: when it is false, an unsubscribed channel reports
     * DISABLED even if the channel itself supports push.
     */
    class Managed(val channelId: String, private val isWxPushEnabled: Boolean) : WeatherLocationStreamData() {
        override fun getChannelType(state: CurrentWeatherState): Type = Type.MANAGED

        /**
         * A subscription wins regardless of the flag. For example, if the row is not subscribed,
         * the flag is true and the channel is push-enabled, the result is OFF; with the flag false
         * it is DISABLED.
         */
        override fun getPushState(manager: ChannelManager<WeatherContentChannel>): PushState {
            val subscription = getSubscription(manager)
            return when {
                subscription.isSubscribed -> WeatherLocationStreamData.PushState.ON
                isWxPushEnabled && subscription.channel.isPushEnabled -> WeatherLocationStreamData.PushState.OFF
                else -> WeatherLocationStreamData.PushState.DISABLED
            }
        }

        override fun getId(): String = channelId

        override fun isSelected(state: CurrentWeatherState): Boolean {
            val id = state.userActivatedChannelId
            // orNull turns an absent id into null, which never equals the non-null channelId, so
            // no Managed row is selected before the user picks one.
            return id.orNull() == channelId
        }

        override fun getChannel(state: CurrentWeatherState, manager: ChannelManager<WeatherContentChannel>): WeatherContentChannel  {
            return getSubscription(manager).channel
                }

        /**
         * Throws IllegalStateException through getSubscription if the manager no longer holds
         * channelId.
         */
        override fun setSelected(state: CurrentWeatherState, manager: ChannelManager<WeatherContentChannel>) {
            state.setChannelToActive(getSubscription(manager).channel)
        }

        override fun isManaged(manager: ChannelManager<WeatherContentChannel>): Boolean {
            // Unlike the other manager-backed methods, this only asks the manager and does not
            // throw for an unknown id.
            return manager.isTrackingChannel(channelId)
        }

        /**
         * Shared lookup for getPushState, getChannel and setSelected; it throws instead of
         * returning null, so those callers always get a subscription.
         */
        private fun getSubscription(manager: ChannelManager<WeatherContentChannel>): ChannelManager.UserSubscription<WeatherContentChannel> =
                manager.getSubscription(channelId) ?:
                throw IllegalStateException("Unable to find managed channel $channelId in weather channel manager")

    }

    class Static : WeatherLocationStreamData() {
        /**
         * The id comes from hashCode, which this class does not override.
         */
        override fun getId(): String {
            return hashCode().toString()
        }

        /**
         * True exactly when the user has not picked a channel, i.e. the state is on its resolved
         * or default channel.
         */
        override fun isSelected(state: CurrentWeatherState) = !state.userActivatedChannelId.isPresent

        override fun setSelected(state: CurrentWeatherState, manager: ChannelManager<WeatherContentChannel>) : Unit {
            state.activateResolvedLocationChannel()

        }

        override fun isManaged(manager: ChannelManager<WeatherContentChannel>): Boolean {
            return false
        }

        override fun getChannel(state: CurrentWeatherState, manager: ChannelManager<WeatherContentChannel>): WeatherContentChannel {
            // Falls back to defaultChannel when no resolved location channel is present, which is
            // the same case in which getChannelType reports DEFAULT.
            return state.resolvedLocationChannel.or(state.defaultChannel)

        }


        override fun getChannelType(state: CurrentWeatherState) = if (state.resolvedLocationChannel.isPresent) Type.RESOLVED else Type.DEFAULT

        /**
         * Push is never offered for this row.
         */
        override fun getPushState(manager: ChannelManager<WeatherContentChannel>) = PushState.DISABLED

    }

}
