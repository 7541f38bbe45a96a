/*
 * Holds the weather channel discovery, weather service, observable weather state and two feature
 * flags, and turns a device location into a weather content channel. searchByGeo reverse-geocodes
 * the location first and then queries discovery by postal code. If geocoding fails or finds
 * nothing, it queries by raw coordinates instead. The companion create builds the module lazily
 * inside an Observable. radarProvider stays unset until a RadarProviderApplier applies its loading
 * result.
 */
package com.obdaro.android.mln.app.injection

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import com.obdaro.android.mln.application.loading.LoadingResult
import com.obdaro.android.mln.features.splash.views.AppLoadingActivity
import com.obdaro.android.mln.weather.data.CurrentWeatherState
import com.obdaro.android.mln.weather.data.ObservableWeatherState
import com.obdaro.android.mln.weather.radar.RadarProvider
import com.obdaro.mlndata.channels.weather.WeatherChannelDiscovery
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import com.obdaro.mlndata.weather.service.WeatherService
import rx.Observable
import rx.schedulers.Schedulers
import timber.log.Timber
import java.util.Locale

class WeatherModule protected constructor(
    val discovery: WeatherChannelDiscovery,
    val service: WeatherService,
    state: CurrentWeatherState,
    val isWeatherAlertsEnabled: Boolean,
    val isWeatherContentPresent: Boolean
) {
    /**
     * Reading this before RadarProviderApplier.applyLoadingResult has run throws
     * UninitializedPropertyAccessException; the nested applier can reach the private setter.
     */
    lateinit var radarProvider: RadarProvider
        private set
    /**
     * Only the wrapped form of the constructor's state is kept, so reads and writes go through
     * ObservableWeatherState.
     */
    val state: ObservableWeatherState = ObservableWeatherState.wrap(state)

    fun searchByGeo(location: Location, context: Context): Observable<WeatherContentChannel> {
        val geocoder = Geocoder(context)
        // Deferred so the Geocoder lookup runs once per subscription, on the io scheduler set
        // below, because getFromLocation blocks.
        return Observable.defer {
            val address: Address? = try {
                // Asks for at most one address, and any exception becomes null, which routes the
                // search to the coordinate lookup.
                geocoder.getFromLocation(location.latitude, location.longitude, 1)?.firstOrNull()
            } catch (e: Exception) {
                Timber.w("Failed to get location from Geocoder.")
                null
            }
            // publish shares one subscription to the name lookup between the filter and the
            // take(1) fallback. With results "Springfield East" and "Shelbyville" and locality
            // "Springfield", the first is emitted; a null locality makes the filter reject every
            // channel, so the first result is emitted.
            return@defer if (address == null) {
                discovery.lookupChannelByGeo(location.latitude, location.longitude)
            } else {
                // Prefer a channel whose name contains the locality, otherwise fall back to the first result
                discovery.lookupChannelByName(address.postalCode).publish { channels ->
                    channels.filter { channel: WeatherContentChannel ->
                        channel.name?.lowercase(Locale.getDefault())
                            ?.contains(address.locality?.lowercase(Locale.getDefault()) ?: return@filter false) == true
                    }.switchIfEmpty(channels.take(1))
                }
            }
        }
            .subscribeOn(Schedulers.io())
    }

    companion object {
        /**
         * Construction is deferred until subscription; weatherPushEnabled becomes
         * isWeatherAlertsEnabled.
         */
        @JvmStatic fun create(
            discovery: WeatherChannelDiscovery,
            service: WeatherService,
            state: CurrentWeatherState,
            weatherPushEnabled: Boolean,
            isWeatherContentPresent: Boolean
        ): Observable<WeatherModule> =
            Observable.defer {
                Observable.just(
                    WeatherModule(
                        discovery,
                        service,
                        state,
                        weatherPushEnabled,
                        isWeatherContentPresent
                    )
                )
            }
    }

    class RadarProviderApplier(private val module: WeatherModule, private val provider: RadarProvider) : LoadingResult.Applier {
        override fun applyLoadingResult(activity: AppLoadingActivity) {
            // This is the only place that assigns radarProvider.
            module.radarProvider = provider
        }
    }
}
