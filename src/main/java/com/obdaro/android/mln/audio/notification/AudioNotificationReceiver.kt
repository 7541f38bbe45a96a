package com.obdaro.android.mln.audio.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import timber.log.Timber

/**
 * This is a wrapper around a BroadcastReceiver, while an anonymous inner class would reduce boilerplate here, having
 * it as a class provides some of the Enhancements that Kotlin brings to Java, like nullability, and Named properties
 */
class AudioNotificationReceiver(listener: Listener, private val actions: List<String>) : BroadcastReceiver() {

    /**
     * Held weakly so a registered receiver does not keep the listener alive.
     */
    private val listener: Listener? by WeakRef(listener)

    // see #connect
    private val intentFilter: IntentFilter = IntentFilter().apply {
        for (action in actions) {
            addAction(action)
        }
    }

    interface Listener {
        fun onAction(name: String)
    }

    fun connect(context: Context) {
        // see Intent Filters for specific Actions
        // Unexported: on Android 14 (target 34) a runtime receiver of app broadcasts must say so.
        ContextCompat.registerReceiver(context, this, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    fun disconnect(context: Context) {
        // Unregistering a receiver that is not registered throws, so disconnect can be called more
        // than once without crashing.
        try {
            context.unregisterReceiver(this)
        } catch (t: Throwable) {
            Timber.w("Error when attempting to unregister MediaReceiver: ${t.message}")
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action
        // Only actions given at construction are forwarded, so a stray or null action never
        // reaches the listener.
        if (action != null && actions.contains(action)) {
            listener?.onAction(action)
        } else {
            Timber.w("Ignoring unknown action $action")
        }
    }
}
