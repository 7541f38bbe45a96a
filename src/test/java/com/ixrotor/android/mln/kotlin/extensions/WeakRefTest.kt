/*
 * Assigns two objects in turn and checks that the property returns the last one. The test then
 * drops the only strong reference and waits until the property reads null.
 */
package com.ixrotor.android.mln.kotlin.extensions

import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

/** A `by WeakRef` property hands back what was set while it lives, and never keeps it alive. */
class WeakRefTest {

    private class Holder {
        var target: Any? by WeakRef(null)
    }

    @Test
    fun readsTheLastValueAndLetsItBeCollected() {
        val holder = Holder()
        holder.target = Any()
        var held: Any? = Any()
        holder.target = held
        assertSame(held, holder.target)

        @Suppress("UNUSED_VALUE")
        held = null
        // System.gc is only a request, so the loop asks up to 20 times with 10 ms pauses and stops
        // asking once the value is gone.
        repeat(20) {
            if (holder.target != null) {
                System.gc()
                Thread.sleep(10)
            }
        }
        assertNull(holder.target)
    }
}
