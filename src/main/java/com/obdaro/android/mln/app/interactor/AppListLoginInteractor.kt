/*
 * Impl runs at most one request at a time: each requestApps call cancels the previous
 * subscription, runs AppList.getApps on the io scheduler, collects everything it emits into one
 * list, and delivers that list or a failure on the main thread.
 */
package com.obdaro.android.mln.app.interactor

import com.obdaro.mlndata.applist.AppList
import com.obdaro.mlndata.applist.data.AppDescription
import com.obdaro.mlndata.network.OkNetwork
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Signs a tester in with e-mail and password and lists the apps that account may switch to (the
 * home screen's app selection); results arrive on the main thread.
 */
interface AppListLoginInteractor {

    interface Receiver {
        fun onLoginSuccess(apps: List<@JvmSuppressWildcards AppDescription>)

        fun onLoginFailed()
    }

    fun requestApps(user: String?, password: String?, receiver: Receiver)

    /** Drops the pending request; its receiver is not called. */
    fun cancelRequest()

    class Impl(private val network: OkNetwork) : AppListLoginInteractor {

        private var subscription: Subscription? = null

        override fun requestApps(user: String?, password: String?, receiver: Receiver) {
            // Cancelling first keeps a late answer to an earlier sign-in from reaching any
            // receiver. toList waits for getApps to complete, so an account with no apps gets
            // onLoginSuccess with an empty list, and every error, whatever its cause, becomes
            // onLoginFailed.
            cancelRequest()
            // getApps rejects an empty e-mail at once; defer turns that into a failed login.
            subscription = Observable.defer { AppList.getApps(network, user, password) }
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ apps -> receiver.onLoginSuccess(apps) }, { receiver.onLoginFailed() })
        }

        override fun cancelRequest() {
            // Safe to call when nothing is pending.
            subscription?.unsubscribe()
            subscription = null
        }
    }
}
