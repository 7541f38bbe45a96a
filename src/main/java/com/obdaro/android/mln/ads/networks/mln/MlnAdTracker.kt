/*
 * Fires impression and click pings for one ad as fire-and-forget GET requests and logs failures as
 * warnings; the impression goes out at most once per tracker, while every click sends again.
 */
package com.obdaro.android.mln.ads.networks.mln

import com.obdaro.mlndata.network.OkNetwork
import rx.lang.kotlin.addTo
import rx.lang.kotlin.subscribeBy
import rx.subscriptions.CompositeSubscription
import timber.log.Timber

class MlnAdTracker(
    private val network: OkNetwork,
    private val impressionUrl: String,
    private val clickUrl: String
) {

    private var impressionSent = false
    private val subscription = CompositeSubscription()

    fun sendImpression() {
        if (!impressionSent) {
            Timber.d("Sending Mln Ad Impression")
            network.getUrl(impressionUrl)
                .toCompletable()
                .subscribeBy({ Timber.w(it) }, { })
                .addTo(subscription)
            // The flag is set once the request is started, not when it succeeds, so a failed
            // impression is never retried.
            impressionSent = true
        }
    }

    fun sendClick() {
        Timber.d("Sending click metric")
        network.getUrl(clickUrl)
            .toCompletable()
            .subscribeBy({ Timber.w(it) }, { })
            .addTo(subscription)
    }

}
