/*
 * Wraps a named, serialized RxJava 1 subject: send logs each value and then emits it, and the
 * private constructor leaves publishBus as the only way to build a bus.
 */
package com.obdaro.android.tools.rx

import rx.Observable
import rx.subjects.PublishSubject
import rx.subjects.Subject
import timber.log.Timber

/**
 * A named event bus (RxJava 1): values sent are delivered to the observers subscribed at that
 * moment. Sending is serialized, so any thread may send.
 */
class RxBus<T> private constructor(private val name: String, private val subject: Subject<T, T>) {

    fun send(value: T) {
        Timber.v("%s: %s", name, value)
        subject.onNext(value)
    }

    /**
     * Exposes only the observable side, so subscribers cannot emit into the bus.
     */
    fun asObservable(): Observable<T> = subject.asObservable()

    override fun toString() = "RxBus($name)"

    companion object {
        /**
         * A bus without replay: late subscribers see only later values.
         */
        @JvmStatic
        fun <T> publishBus(name: String): RxBus<T> = RxBus(name, PublishSubject.create<T>().toSerialized())
    }
}
