/*
 * Exposes ad loading as a stream of states. Each requestAd call pushes a context onto a subject,
 * and the fetch side turns it into Requesting, then Filled per returned ad or Idle if none arrive.
 * That stream is merged with placeholders from the mediator. Contexts pushed before observe is
 * subscribed are not replayed.
 */
package com.obdaro.android.mln.ads.views.stream

import android.content.Context
import com.obdaro.android.mln.ads.mediation.AdMediator
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.tools.data.Preconditions
import com.google.common.base.MoreObjects
import rx.Observable
import rx.subjects.PublishSubject

class AdStateMachine(private val adMediator: AdMediator<AdResponse.Stream>) {
    sealed class AdState {
        object Idle : AdState()
        object Requesting : AdState()
        @Suppress("unused")
        class Filled(val ad: AdResponse.Stream) : AdState()
        @Suppress("unused")
        class Placeholder(val ad: AdResponse.Stream) : AdState()

        /**
         * With no fields added, this prints only the simple class name, such as Filled{}.
         */
        override fun toString() = MoreObjects.toStringHelper(this).toString()
    }

    private val bus = PublishSubject.create<Context>()

    private val fetchAdStateMachine: Observable<AdState>
        get() = bus
                .flatMap {
                    adMediator.request(it)
                            .map<AdState> { ad -> AdState.Filled(ad) }
                            .defaultIfEmpty(AdState.Idle)
                            .startWith(AdState.Requesting)
                }
                .startWith(AdState.Idle)

    /**
     * Responses that are not Stream map to null, and those nulls pass through the merge to
     * subscribers.
     */
    fun observe(): Observable<AdState> = Observable.merge(
            fetchAdStateMachine,
            adMediator.observePlaceholder()
                    .map { (it as? AdResponse.Stream)?.let { stream -> AdState.Placeholder(stream) } }
    )


    fun requestAd(context: Context) {
        Preconditions.checkOnMainThread()
        bus.onNext(context)
    }

    /**
     * Completing the subject ends the fetch side once in-flight requests finish, and later
     * requestAd calls emit nothing.
     */
    fun end() {
        Preconditions.checkOnMainThread()
        bus.onCompleted()
    }
}
