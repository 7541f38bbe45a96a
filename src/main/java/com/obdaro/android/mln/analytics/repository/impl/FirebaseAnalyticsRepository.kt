/*
 * Sends custom events to Firebase Analytics from one shared object. init must run first; before
 * it, trackEvent warns and drops the event. FirebaseEventMapper turns each event into a name plus
 * a function that fills the parameter bundle.
 */
package com.obdaro.android.mln.analytics.repository.impl

import android.content.Context
import android.os.Bundle

import com.obdaro.android.mln.analytics.repository.AnalyticsRepository
import com.obdaro.android.mln.analytics.repository.mapper.FirebaseEventMapper
import com.obdaro.android.mln.analytics.repository.model.impl.CustomEventData
import com.google.firebase.analytics.FirebaseAnalytics

import timber.log.Timber

object FirebaseAnalyticsRepository : AnalyticsRepository {
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private lateinit var appName: String

    override fun init(context: Context) {
        Timber.d("Initializing FirebaseAnalytics")
        // Holds the same literal as the app_name user property and is added to every event bundle.
        appName = "Riverbend Local"
        firebaseAnalytics = FirebaseAnalytics.getInstance(context).apply {
            setUserProperty("app_name", "Riverbend Local")
            setUserProperty("app_id", "YOUR_APP_ID")
            setSessionTimeoutDuration(600000)//10 minutes
        }
    }

    override fun trackEvent(customEvent: CustomEventData) {
        // Reading a lateinit field before init would throw, so this check keeps logEvent from
        // running too early.
        if (!::firebaseAnalytics.isInitialized) {
            Timber.w("FirebaseAnalytics is not initialized yet")
            return
        }
        // The mapper returns a Pair, destructured here into the event name and the function that
        // adds its parameters.
        val (eventName: String, lambda: (Bundle) -> Unit) = getLogEventDate(customEvent)
        // Add parameters to the bundle
        val bundle = Bundle().apply {
            putString("app_name", appName)
            lambda(this)
        }
        // Track event
        firebaseAnalytics.logEvent(eventName, bundle)
        Timber.d("Event tracked: $eventName $customEvent")
    }

    private fun getLogEventDate(data: CustomEventData) = FirebaseEventMapper.mapEventToLogEvent(data)
}
