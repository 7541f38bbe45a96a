/*
 * Wraps a Picasso prefetch in an RxJava Completable. The fetch function builds the Completable,
 * and each subscription runs call, which starts the load and passes Picasso's success or error
 * callback on to the subscriber.
 */
package com.obdaro.android.tools.picasso

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import rx.Completable
import rx.CompletableSubscriber
import rx.schedulers.Schedulers

/**
 * The constructor is private, so instances come only from fetch.
 */
class CompletablePicassoFetch private constructor(val imageUrl : String) : Completable.OnSubscribe {
    override fun call(t: CompletableSubscriber) {
        Picasso.get().load(imageUrl).fetch(object : Callback {
            override fun onSuccess() {
                t.onCompleted()
            }

            override fun onError(e: Exception) {
                t.onError(e)
            }
        })
    }

    companion object {
        @JvmStatic
        fun fetch(imageUrl : String): Completable {
            // subscribeOn(io) runs call, and so starts the load, on the IO scheduler.
            return Completable.create(
                CompletablePicassoFetch(
                    imageUrl
                )
            ).subscribeOn(Schedulers.io())
        }
    }

}
