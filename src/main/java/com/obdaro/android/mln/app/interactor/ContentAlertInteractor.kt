/*
 * Impl fetches the alerts for a uri from ContentAlertService, keeps the unseen ones, and delivers
 * them on the main thread. An empty result and any error both end in onNoAlertsVisible, which is
 * what keeps the list given to onAlerts non-empty. requestAlerts cancels any earlier request
 * first, so only the latest receiver is ever called.
 */
package com.obdaro.android.mln.app.interactor

import android.content.SharedPreferences
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.Persistence
import com.obdaro.mlndata.alerts.ContentAlert
import com.obdaro.mlndata.alerts.ContentAlertService
import com.obdaro.mlndata.content.ContentRetriever
import com.obdaro.mlndata.content.uri.MlnUri
import com.obdaro.mlndata.content.uri.MlnUris
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Finds the content alerts the user has not seen yet: the current alerts of the push subcategory
 * published after the user last opened that subcategory (its last-accessed time in the prefs).
 * Results arrive on the main thread; one request at a time.
 */
interface ContentAlertInteractor {

    interface Receiver {
        /** The unseen alerts, never empty. */
        fun onAlerts(alerts: List<ContentAlert>)

        /** No alert is left to show. */
        fun onNoAlertsVisible()
    }

    fun requestAlerts(uri: MlnUri, receiver: Receiver)

    /** Drops the pending request; its receiver is not called. */
    fun cancel()

    /**
     * JvmOverloads gives Java callers a constructor without content, which then uses the app's
     * content retriever.
     */
    class Impl @JvmOverloads constructor(
        private val service: ContentAlertService,
        private val prefs: SharedPreferences,
        private val content: ContentRetriever = MobileLocalNews.getContentRetriever(),
    ) : ContentAlertInteractor {

        private var subscription: Subscription? = null

        override fun requestAlerts(uri: MlnUri, receiver: Receiver) {
            // Cancelling first drops any earlier receiver, so two requests never answer out of
            // order.
            cancel()
            subscription = service.getAlerts(uri)
                .map { alerts -> unseen(uri, alerts) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { alerts -> if (alerts.isEmpty()) receiver.onNoAlertsVisible() else receiver.onAlerts(alerts) },
                    { receiver.onNoAlertsVisible() }
                )
        }

        override fun cancel() {
            subscription?.unsubscribe()
            subscription = null
        }

        /** Alerts newer than the last visit of the push subcategory; an alert without a date counts as seen. */
        private fun unseen(uri: MlnUri, alerts: List<ContentAlert>): List<ContentAlert> {
            // When the uri leads to no subcategory, there is no last-accessed time to compare
            // against, so every alert counts as unseen.
            val subcategory = MlnUris.getSubcategory(content, uri).firstOrNull() ?: return alerts
            val lastAccessed = Persistence.getContentLastAccessed(prefs, subcategory.id).toEpochMilli()
            // The comparison is strict: with a last access at 5000 ms, alerts at 4000, 5000 and
            // 6000 keep only the one at 6000. A missing pubEpoch becomes 0, which exceeds no time
            // at or after the epoch.
            return alerts.filter { (it.article.pubEpoch ?: 0L) > lastAccessed }
        }
    }
}
