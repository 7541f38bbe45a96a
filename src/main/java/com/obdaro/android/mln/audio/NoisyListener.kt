/*
 * Listens for the system's audio-becoming-noisy broadcast and then calls
 * AudioService.Control.pause with the received context. The filter for that one action is built
 * once at construction. register and unregister attach and detach the receiver on a given context,
 * and isRegistered tracks this so that an unregister without a prior register only logs a warning.
 */
package com.obdaro.android.mln.audio

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager

import timber.log.Timber

class NoisyListener : BroadcastReceiver() {
    var isRegistered: Boolean = false
        private set

    override fun onReceive(context: Context?, intent: Intent?) {
        when {
            intent == null -> Timber.w("Received a null broadcast intent")
            context == null -> Timber.w("Received a broadcast without an context in it")
            intent.action == AudioManager.ACTION_AUDIO_BECOMING_NOISY -> {
                    AudioService.Control.pause(context)
                }
        }
    }

    private val intentFilter: IntentFilter

    init {
        val filter = IntentFilter()
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
        intentFilter = filter
    }

    fun register(context: Context) {
        isRegistered = true
        context.registerReceiver(this, intentFilter)
    }

    fun unregister(context: Context) {
        if (!isRegistered) {
            Timber.w("Attempting to unregister NoisyListener while unregistered %s", this)
        } else {
            // A failure from unregisterReceiver is only logged, and the flag is still cleared
            // below.
            try {
                context.unregisterReceiver(this)
            } catch (e: Throwable) {
                Timber.d("Failed to unregister noisy listener : %s", e.message)
            }
        }
        isRegistered = false
    }
}
