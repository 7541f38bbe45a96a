/*
 * Runs an ordered waterfall of ad requests for one spot and emits the ad from the first request
 * that fills it. Requests are chained with switchIfEmpty, so a later one is subscribed only after
 * every earlier one completed empty. Placeholder results do not stop the chain. They go to a
 * separate subject that callers read through observePlaceholder, while the main stream moves on to
 * the next request.
 */
package com.obdaro.android.mln.ads.mediation

import android.content.Context
import rx.Observable
import rx.Observable.defer
import rx.Observable.empty
import rx.subjects.PublishSubject
import timber.log.Timber

class AdMediator<AD>(
    val waterfall: List<AdRequest<AD>>,
    val targeting: AdTargeting,
    private val crashOnFailure: Boolean = false
) {

    /**
     * This is lazy, so the same wrapped instances and their failed flags persist across request
     * calls on this mediator.
     */
    private val shutoffOnErrorWaterfall by lazy {
        waterfall.map {
            AdRequest.SafeAdRequest(it, DEFAULT_ADAPTER_TIMEOUT_MILLIS)
        }
    }

    interface Placeholder

    private val placeholderBus = PublishSubject.create<AdMediator.Placeholder>()

    fun observePlaceholder(): Observable<AdMediator.Placeholder> = placeholderBus.asObservable()

    fun request(context: Context): Observable<AD> =
        if (!targeting.enableAds) {
            Timber.i("No-Oping ad request because this spot is disabled %s", targeting.toLoggable())
            empty()
        } else {
            var compositeRequest = empty<AD>()
            // When crashOnFailure is set, the raw requests are used, and an error from any of them
            // ends the returned stream.
            val requestChain = if (crashOnFailure) waterfall else shutoffOnErrorWaterfall
            // Each request only runs when all earlier ones completed without delivering an ad
            requestChain.forEach { request ->
                compositeRequest = compositeRequest.switchIfEmpty(
                    defer {
                        Timber.v("Requesting %s - %s", request.toLoggable(), targeting.toLoggable())
                        request.requestAd(context, targeting).doOnNext {
                            Timber.d("Filled %s with ad %s", request.toLoggable(), it)
                            // A Placeholder is published and then filtered out, so the chain sees
                            // this step as empty and subscribes to the next request.
                            if (it is Placeholder) {
                                Timber.d("Filled ad was Placeholder, firing to bus. Will continue waterfall.")
                                placeholderBus.onNext(it as AdMediator.Placeholder?)
                            }
                        }.filter { it !is Placeholder }
                    }
                )
            }
            compositeRequest.doOnCompleted {
                Timber.v("AdMediation chain completed")
            }
        }

    companion object {
        const val DEFAULT_ADAPTER_TIMEOUT_MILLIS = 10000
        const val NO_SELECTION_WAIT_SECONDS = 25
    }
}
