/*
 * Fetches one location fix within a configured time limit and delivers it to a receiver on the
 * main thread. Impl keeps a single subscription. Each getLocation call unsubscribes the previous
 * request first, and cancel stops the current one.
 */
package com.obdaro.android.mln.features.onboarding.interactor

import android.location.Location
import com.obdaro.android.mln.application.location.ObservableLocationService
import com.obdaro.android.tools.rx.KeyedSingleSubscriber
import java.util.concurrent.TimeUnit
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import timber.log.Timber

interface LocationInteractor {
    interface Receiver {
        fun onLocation(location: Location?)
    }

    fun getLocation(receiver: Receiver)
    fun cancel()

    /**
     * time and unit are passed unchanged to the location service as its limit.
     */
    class Impl(private val service: ObservableLocationService, private val time: Int, private val unit: TimeUnit) : LocationInteractor, KeyedSingleSubscriber.Receiver<LocationInteractor.Receiver, Location> {
        private var subscription: Subscription? = null

        override fun cancel() {
            subscription?.unsubscribe()
        }

        override fun getLocation(receiver: Receiver) {
            // Cancelling the earlier request first keeps a stale result from reaching its
            // receiver.
            subscription?.unsubscribe()

            subscription = service.getLocation(time, unit)
                .observeOn(AndroidSchedulers.mainThread())
                .toSingle()
                .subscribe(
                    KeyedSingleSubscriber.create(this, receiver)
                )
        }

        override fun onSuccess(key: LocationInteractor.Receiver?, value: Location?) {
            key?.onLocation(value)
        }

        override fun onError(key: LocationInteractor.Receiver?, throwable: Throwable) {
            Timber.w(throwable, "Failed to resolve location")
            // An error reaches the receiver as a null location, the same as a successful null
            // value.
            key?.onLocation(null)
        }


    }
}
