/*
 * Wraps a CurrentWeatherState so that changes to it can be observed. Getters pass straight through
 * to the wrapped state. Each setter first changes the wrapped state and then emits that same
 * object on a publish subject, and subscribers get it on the Android main thread. A subscriber
 * sees only the changes made after it subscribes.
 */
package com.obdaro.android.mln.weather.data

import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import com.obdaro.mlndata.weather.service.WeatherService
import com.google.common.base.Optional
import kotlin.jvm.JvmStatic
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.subjects.PublishSubject
import rx.subjects.SerializedSubject

class ObservableWeatherState(private val state: CurrentWeatherState) : CurrentWeatherState {
    /**
     * Serialized, so setter calls from different threads emit one value at a time.
     */
    private val bus: SerializedSubject<CurrentWeatherState, CurrentWeatherState> = PublishSubject.create<CurrentWeatherState>().toSerialized()

    /**
     * Each access builds a new observable over the same bus, and delivery moves to the main
     * thread.
     */
    val asObservable: Observable<CurrentWeatherState>
        get() = bus.asObservable().observeOn(AndroidSchedulers.mainThread())

    override fun getResolvedLocationChannel(): Optional<WeatherContentChannel> {
        return state.resolvedLocationChannel
    }

    override fun getDefaultChannel(): WeatherContentChannel {
        return state.defaultChannel
    }

    override fun getTemperatureUnit(): WeatherService.Units {
        return state.temperatureUnit
    }

    override fun getUserActivatedChannelId(): Optional<String> {
        return state.userActivatedChannelId
    }

    override fun activateResolvedLocationChannel() {
        state.activateResolvedLocationChannel()
        // The emitted value is the wrapped state object itself, so subscribers read its values at
        // the time they handle the event.
        bus.onNext(state)
    }

    override fun setChannelToActive(channel: WeatherContentChannel?) {
        state.setChannelToActive(channel)
        bus.onNext(state)
    }

    override fun setTemperatureUnit(unit: WeatherService.Units?) {
        state.temperatureUnit = unit
        bus.onNext(state)
    }

    override fun setResolvedLocationChannel(resolvedLocationChannel: WeatherContentChannel?) {
        state.setResolvedLocationChannel(resolvedLocationChannel)
        bus.onNext(state)
    }

    companion object {

        @JvmStatic
        fun wrap(state: CurrentWeatherState): ObservableWeatherState {
            // A state that is already wrapped is returned as it is, so wrapping twice never stacks
            // two buses.
            val weatherState = if (state is ObservableWeatherState) {
                state
            } else null
            return weatherState
                    ?: ObservableWeatherState(state)
        }
    }
}
