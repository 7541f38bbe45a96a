/*
 * Merges the latest values of two LiveData sources into one; an update from either side calls
 * merge with the newest pair, and a null result leaves the value unchanged.
 */
package com.ixrotor.android.mln.kotlin.extensions.lifecycle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

class CombineMediator<T, V, R>(first: LiveData<T>, second: LiveData<V>, merge: (T?, V?) -> R?) :
    MediatorLiveData<R>() {

    /**
     * Null until that source first emits, so merge must accept a missing side.
     */
    private var firstValue: T? = null
    private var secondValue: V? = null

    init {
        addSource(first) {
            firstValue = it
            merge(it, secondValue)?.let { merged -> value = merged }
        }
        addSource(second) {
            secondValue = it
            merge(firstValue, it)?.let { merged -> value = merged }
        }
    }
}
