/*
 * Builds an observable delegate that calls onChange(old, new) after a write only when the values
 * differ by equals.
 */
package com.ixrotor.android.mln.kotlin.extensions

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

inline fun <V> changeWatcher(initial: V, crossinline onChange: (V, V) -> Unit) = object : ObservableProperty<V>(initial) {
    override fun afterChange(property: KProperty<*>, oldValue: V, newValue: V) {
        if (oldValue != newValue) {
            onChange(oldValue, newValue)
        }
    }
}
