package com.ixrotor.android.mln.kotlin.extensions

import java.lang.ref.WeakReference
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KMutableProperty0
import kotlin.reflect.KProperty

/**
 * Keeps values written to wrapped properties in a shadow copy until [open] is called,
 * then writes them through to their sources.
 */
class PropertyGate {

    private var isOpen: Boolean = false
    /**
     * References are weak, so wrapped properties nobody holds any more are dropped and never
     * flushed.
     */
    private val contained = mutableListOf<WeakReference<FlushableRWProperty<Any, *>>>()

    fun <VALUE> wrap(
        initial: VALUE,
        source: KMutableProperty0<VALUE>
    ): ReadWriteProperty<Any, VALUE> = object : FlushableRWProperty<Any, VALUE> {

        private var shadow: VALUE? = null

        // Before open, reads return the last write or initial; after open they go straight to
        // source.
        override fun getValue(thisRef: Any, property: KProperty<*>) = when {
            isOpen -> source.get()
            else -> shadow ?: initial
        }

        override fun setValue(thisRef: Any, property: KProperty<*>, value: VALUE) {
            when {
                isOpen -> source.set(value)
                else -> shadow = value
            }
        }

        // Only written values are flushed; a null written before open is indistinguishable from no
        // write and is not passed on.
        override fun flush() {
            shadow?.let(source::set)
        }
    }.also { contained += WeakReference(it) }

    /**
     * The flag is set before flushing, so any write made during a flush goes directly to its
     * source; the list is then cleared as no property needs flushing again.
     */
    fun open() {
        isOpen = true
        contained.forEach { ref ->
            ref.get()?.flush()
        }
        contained.clear()
    }

    /**
     * Defines a [ReadWriteProperty] that is capable of flushing internal values to
     * a linked source.
     *
     * @param R receiver type.
     * @param T value type.
     */
    private interface FlushableRWProperty<R, T> : ReadWriteProperty<R, T> {

        fun flush()
    }
}
