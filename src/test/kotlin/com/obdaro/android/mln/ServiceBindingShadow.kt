/*
 * Keeps the app's bindings to its own services open, as the system does, instead of letting
 * Robolectric treat them as starts of the service. `bindService` records the connection and
 * returns true. `unbindService` drops it again, and AppDriver reads `bindings` to connect the ones
 * whose service is running. Any other binding goes to Robolectric's own handling.
 */
package com.obdaro.android.mln

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowContextImpl

/**
 * The device's part: a binding to one of the app's own services is kept, for [AppDriver] to connect
 * while that service runs, as the system does. Robolectric would count the binding as a start of the
 * service and answer it at once with no service.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
class ShadowServiceBindings : ShadowContextImpl() {
    /**
     * The binding is held here; the `onServiceConnected` of the connection is left for AppDriver
     * to call.
     */
    @Implementation
    override fun bindService(service: Intent, conn: ServiceConnection, flags: Int): Boolean {
        // Intents with no component, or with a component in another package, fall through to
        // Robolectric.
        val component = service.component?.takeIf { it.packageName == RuntimeEnvironment.getApplication().packageName }
            ?: return super.bindService(service, conn, flags)
        // A repeated bind with the same connection replaces the earlier component.
        bindings[conn] = component
        return true
    }

    @Implementation
    override fun unbindService(conn: ServiceConnection) {
        // Only connections this shadow did not keep are passed on to Robolectric.
        if (bindings.remove(conn) == null) super.unbindService(conn)
    }

    /**
     * Kept in the companion, so every context's shadow shares one map and insertion order is kept.
     */
    companion object {
        /** The app's bindings to its services: each connection and the service it is bound to. */
        val bindings = LinkedHashMap<ServiceConnection, ComponentName>()
    }
}
