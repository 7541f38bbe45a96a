/*
 * Passes on values from data only while this Boolean source is true; when it turns false, data is
 * detached and the last value is kept.
 */
package com.ixrotor.android.mln.kotlin.extensions.lifecycle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.distinctUntilChanged

fun <T> LiveData<Boolean>.gate(data: LiveData<T>): LiveData<T> {
    return MediatorLiveData<T>().apply {
        // distinctUntilChanged stops a repeated true from adding data a second time with a new
        // observer lambda, which MediatorLiveData rejects.
        this@gate.distinctUntilChanged().let { source ->
            addSource(source) { ready ->
                if (ready) addSource(data) { value = it } else removeSource(data)
            }
        }
    }
}
