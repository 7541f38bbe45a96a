/*
 * Looks up the weather content channel for a latitude and longitude, then fetches that channel's
 * current conditions and delivers them to a listener on the Android main thread. Impl holds a
 * single subscription, so a new request or cancel() drops any pending one.
 */
package com.obdaro.android.mln.weather.radar

import com.obdaro.mlndata.channels.lookups.ChannelGeoLookup
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import com.obdaro.mlndata.weather.service.WeatherService
import com.obdaro.mlndata.weather.service.data.v1.CurrentCondition
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import timber.log.Timber

interface ConditionsInteractor {

    fun cancel()

    fun getConditionsForLocation(
            latitude: Double,
            longitude: Double,
            listener: OnConditions)

    interface OnConditions {

        fun onConditions(conditionsData: CurrentCondition?)

    }

    class Impl(
            val lookupService: ChannelGeoLookup<WeatherContentChannel>,
            val weatherService: WeatherService
    ) : ConditionsInteractor {

        private var subscription: Subscription? = null

        override fun getConditionsForLocation(latitude: Double, longitude: Double, listener: OnConditions) {
            // Dropping the previous request first means only the latest location's result reaches
            // a listener.
            subscription?.unsubscribe()
            subscription = lookupService.lookupChannelByGeo(latitude, longitude)
                .first()
                .flatMap { channel -> weatherService.getCurrentConditions(channel.id) }
                .toSingle()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ cond -> listener.onConditions(cond) }, { e ->
                    Timber.w("Failed to get conditions for %f,%f : %s", latitude, longitude, e)
                    // Errors, including a lookup that emits no channel and so fails first(), reach
                    // the listener as null rather than propagating.
                    listener.onConditions(null)
                })
        }

        override fun cancel() {
            // After cancelling, neither callback runs, so the listener receives nothing, not even
            // null.
            subscription?.unsubscribe()
        }
    }
}
