/*
 * Property delegate that holds its value only weakly. A read throws IllegalStateException once the
 * referent has been collected, and each write replaces the weak reference.
 */
package com.ixrotor.android.mln.kotlin.extensions

import java.lang.ref.WeakReference
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class CheckedWeakRef<TYPE : Any>(ref: TYPE) : ReadWriteProperty<Any?, TYPE> {
    private var weakRef = WeakReference<TYPE>(ref)

    override fun getValue(thisRef: Any?, property: KProperty<*>): TYPE = weakRef.get() ?: throw IllegalStateException("SafeReference access after object was collected, this = $thisRef")

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: TYPE) {
        weakRef = WeakReference(value)
    }
}
