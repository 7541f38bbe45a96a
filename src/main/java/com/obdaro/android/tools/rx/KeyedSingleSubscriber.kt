/*
 * Adapts an RxJava Single subscriber to a two-argument receiver: each result or error is forwarded
 * together with the key, read back from a weak reference at the moment of delivery.
 */
package com.obdaro.android.tools.rx

import rx.SingleSubscriber
import java.lang.ref.WeakReference

/**
 * A Single subscriber that hands its result to a receiver together with a key (usually the UI
 * object waiting for it). The key is held weakly, so a pending request does not keep it alive; the
 * receiver then gets a null key.
 */
class KeyedSingleSubscriber<K, V> private constructor(private val receiver: Receiver<K, V>, key: K) : SingleSubscriber<V>() {

    interface Receiver<K, V> {
        fun onSuccess(key: K?, value: V?)
        fun onError(key: K?, throwable: Throwable)
    }

    /**
     * The receiver is held strongly, so only the key can be released while a request is pending.
     */
    private val keyRef = WeakReference(key)

    override fun onSuccess(value: V?) {
        receiver.onSuccess(keyRef.get(), value)
    }

    override fun onError(error: Throwable) {
        receiver.onError(keyRef.get(), error)
    }

    companion object {
        /**
         * Static factory for Java callers, since the constructor is private.
         */
        @JvmStatic
        fun <K, V> create(receiver: Receiver<K, V>, key: K): KeyedSingleSubscriber<K, V> = KeyedSingleSubscriber(receiver, key)
    }
}
