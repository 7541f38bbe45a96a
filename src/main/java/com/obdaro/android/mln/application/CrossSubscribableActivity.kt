/*
 * Subscribes to push topics when the activity is created: first it retries channel ids saved
 * earlier in shared preferences, then it handles the id passed in the launching intent under
 * EXTRA_CROSS_SUBSCRIBE_ID. An id the topic manager does not yet track is not subscribed but saved
 * through Persistence, so a later onCreate of any subclass retries it. Subclasses get this
 * behaviour by calling super.onCreate.
 */
package com.obdaro.android.mln.application

import android.os.Bundle
import timber.log.Timber

abstract class CrossSubscribableActivity : ExpirableActivity() {

    companion object {
        private val TAG: String = CrossSubscribableActivity::class.java.simpleName
        @JvmField
        val EXTRA_CROSS_SUBSCRIBE_ID = "$TAG.EXTRA_CROSS_SUBSCRIBE_ID"
    }

    /**
     * Holds the intent extra read in onCreate; null when the intent carried none.
     */
    private var crossSubscribeId: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Nothing is subscribed or stored while the activity is already finishing.
        if (isFinishing) {
            return
        }
        val topicManager = MobileLocalNews.getPushModule().pushManager.topicManager
        val sharedPreferences = MobileLocalNews.getSharedPreferences(this)
        val deferredRegistrationRequests: Set<String> = Persistence.getDeferredRegistrationRequests(sharedPreferences)
        // LinkedHashSet keeps the ids in read order when they are written back below.
        val stillMissingChannels: MutableSet<String> = LinkedHashSet()
        for (storedId in deferredRegistrationRequests) {
            Timber.d("Found storedId:$storedId")
            if (topicManager.isTrackingChannel(storedId)) {
                Timber.d("Subscribing to storedId:$storedId")
                // The subscription request is started but its result is not awaited.
                @Suppress("DeferredResultUnused")
                topicManager.setSubscribed(storedId, true)
            } else {
                Timber.d("Still unable to subscribe to storedId:$storedId")
                stillMissingChannels.add(storedId)
            }
        }
        // The store is cleared, then only ids that still cannot be subscribed are written back.
        if (!stillMissingChannels.isEmpty()) {
            Timber.d("Storing unregisterable ids.")
            Persistence.clearDeferredRegisterRequests(sharedPreferences)
            for (topicId in stillMissingChannels) {
                Persistence.requestDeferredRegister(sharedPreferences, topicId)
            }
        } else {
            Timber.d("Registered all stored channels. Clearing store.")
            Persistence.clearDeferredRegisterRequests(sharedPreferences)
        }
        // This runs after the store is rewritten, so an id deferred here stays stored until a
        // later onCreate. For example, with a stored set {a, b} where only a is tracked, a is
        // subscribed and the store becomes {b}.
        crossSubscribeId = intent.getStringExtra(EXTRA_CROSS_SUBSCRIBE_ID)
        if (crossSubscribeId != null) {
            if (topicManager.isTrackingChannel(crossSubscribeId!!)) {
                Timber.d("Cross subscribing to channel:$crossSubscribeId")
                @Suppress("DeferredResultUnused")
                topicManager.setSubscribed(crossSubscribeId!!, true)
            } else {
                Timber.d("Manager doesn't know of topic:$crossSubscribeId. Storing for later.")
                Persistence.requestDeferredRegister(sharedPreferences, crossSubscribeId)
            }
        }
    }
}
