/*
 * Searches weather channels near a location and hands the list to a receiver on the main thread.
 * Impl collects the module's stream into one list and routes the outcome through
 * KeyedSingleSubscriber. The result comes back to its own onSuccess or onError, with the receiver
 * as key. It stores the subscription so that cancel can stop it.
 */
package com.obdaro.android.mln.features.onboarding.interactor

import android.content.Context
import android.location.Location
import com.obdaro.android.mln.app.injection.WeatherModule
import com.obdaro.android.tools.rx.KeyedSingleSubscriber
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import timber.log.Timber

interface ChannelSearchInteractor {
    fun searchByGeo(location: Location, receiver: Receiver)
    fun cancel()

    interface Receiver {
        fun onChannelsFound(channels: List<WeatherContentChannel>)
    }

    class Impl(context: Context, private val weatherModule: WeatherModule) : ChannelSearchInteractor, KeyedSingleSubscriber.Receiver<ChannelSearchInteractor.Receiver, List<WeatherContentChannel>> {
        private var context: Context? by WeakRef(context)
        private var subscription: Subscription? = null

        override fun searchByGeo(location: Location, receiver: Receiver) {
            // The context is held weakly; if it is gone, no search starts and the receiver is
            // never called.
            context?.let {
                subscription = weatherModule.searchByGeo(location, it)
                    .observeOn(AndroidSchedulers.mainThread())
                    .toList()
                    .toSingle()
                    .subscribe(
                        KeyedSingleSubscriber.create(this, receiver)
                    )
            }
        }

        override fun cancel() {
            subscription?.unsubscribe()
        }

        override fun onSuccess(key: Receiver?, value: List<WeatherContentChannel>?) {
            // A null value becomes an empty list, so the receiver gets a non-null list.
            key?.onChannelsFound(value.orEmpty())
        }

        override fun onError(key: Receiver?, throwable: Throwable) {
            Timber.w(throwable, "Failed to resolve nearby channels")
            // Failures are reported as an empty result, so a receiver cannot tell an error from no
            // channels nearby.
            key?.onChannelsFound(emptyList())
        }

    }
}
