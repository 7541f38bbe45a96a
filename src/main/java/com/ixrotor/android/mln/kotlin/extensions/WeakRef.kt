/*
 * Backs a nullable var: every write wraps the value in a fresh WeakReference, so the delegate
 * never holds its referent strongly.
 */
package com.ixrotor.android.mln.kotlin.extensions

import java.lang.ref.WeakReference
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Property delegate holding only a weak reference: reads give null once the object was collected
 * (the nullable twin of [CheckedWeakRef], which throws instead).
 */
class WeakRef<T>(initial: T? = null) : ReadWriteProperty<Any?, T?> {
    private var ref = WeakReference<T>(initial)

    override fun getValue(thisRef: Any?, property: KProperty<*>): T? = ref.get()

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        // Writing null stores an empty reference, so reads then return null.
        ref = WeakReference(value)
    }
}
