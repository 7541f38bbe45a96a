/*
 * Wraps a RecyclerView's child-attach callbacks as an Observable of view holders. Each subscriber
 * gets its own listener, which is removed when that subscriber unsubscribes.
 */
package com.obdaro.android.mln.ads.views.stream

import android.annotation.SuppressLint
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.JvmStatic
import rx.Observable
import rx.Subscriber
import rx.subscriptions.Subscriptions

class OnViewHolderAttached private constructor(val subscriber: Subscriber<in View>): RecyclerView.OnChildAttachStateChangeListener {

    override fun onChildViewAttachedToWindow(view: View) {
        if (!subscriber.isUnsubscribed)
            subscriber.onNext(view)
    }

    override fun onChildViewDetachedFromWindow(view: View) {}

    companion object {
        /**
         * When the downstream falls behind, onBackpressureLatest keeps only the most recent
         * holder.
         */
        @JvmStatic
        @SuppressLint("CheckResult")
        fun observe(recyclerView: RecyclerView) =
                Observable.unsafeCreate<View> { subscriber ->
                    val attachListener = OnViewHolderAttached(subscriber)
                    // The removal is registered before the listener is added, so the listener's
                    // lifetime is tied to the subscription.
                    subscriber.add(Subscriptions.create { recyclerView.removeOnChildAttachStateChangeListener(attachListener) })
                    recyclerView.addOnChildAttachStateChangeListener(attachListener)
                }.map(recyclerView::getChildViewHolder).onBackpressureLatest()!!
    }
}
