/*
 * Relays a shared stream of push messages to one receiver at a time, moving delivery to the main
 * thread; connect drops any earlier subscription first, and disconnect ends delivery.
 */
package com.obdaro.android.mln.app.interactor

import com.obdaro.android.mln.content.data.PushMessage
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * Tells a screen about pushes that arrive while it is connected (the home screen refreshes its
 * alerts on each), on the main thread.
 */
interface PushNotificationInteractor {

    interface Receiver {
        fun onNewPush(message: PushMessage?)
    }

    /** Starts delivering pushes to the receiver; a second call replaces the first receiver. */
    fun connect(receiver: Receiver)

    fun disconnect()

    class Impl(private val notifications: Observable<PushMessage>) : PushNotificationInteractor {

        private var subscription: Subscription? = null

        override fun connect(receiver: Receiver) {
            disconnect()
            // Errors are swallowed, and after one the stream delivers nothing more until connect
            // subscribes again.
            subscription = notifications
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ receiver.onNewPush(it) }, { })
        }

        override fun disconnect() {
            subscription?.unsubscribe()
            subscription = null
        }
    }
}
