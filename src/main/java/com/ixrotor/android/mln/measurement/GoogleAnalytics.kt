/*
 * Singleton that queues analytics hits. addHit pushes each hit onto a relay, and a subscriber on a
 * new thread inserts it into the hits register's DAO and then wakes the shared dispatcher.
 * Trackers made by newTracker hold this instance. getInstance must run before
 * getInitilizedInstance, which otherwise throws a NullPointerException.
 */
package com.ixrotor.android.mln.measurement

import android.content.Context
import com.jakewharton.rxrelay2.PublishRelay
import com.ixrotor.android.mln.measurement.dispatcher.Dispatcher
import com.ixrotor.android.mln.measurement.dispatcher.ServiceProvider
import com.ixrotor.android.mln.measurement.register.GAHitsRegister
import com.ixrotor.android.mln.measurement.register.Hit
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class GoogleAnalytics private constructor(private val context: Context) {
    val globalValues: MutableMap<String, String> = LinkedHashMap()
    private val relay = PublishRelay.create<Hit>()
    private val register = GAHitsRegister.getInstance(context)
    /**
     * observeOn moves the database insert off the caller's thread, so addHit returns at once, and
     * hits are inserted in the order they were accepted.
     */
    private val disposable: Disposable = relay.observeOn(Schedulers.newThread())
        .subscribe { hit ->
            register
                .hitDao()
                .insert(hit)
            // The wake-up follows the insert so the dispatcher can see the stored hit; dispatcher
            // is only set after construction, hence the null-safe call.
            dispatcher?.wakeUp()
        }

    fun newTracker(trackingId: String, clientId: String): Tracker {
        return Tracker(context, trackingId, clientId, this)
    }

    internal fun addHit(hit: Hit) {
        relay.accept(hit)
    }

    companion object {
        private var googleAnalytics: GoogleAnalytics? = null
        private var dispatcher: Dispatcher? = null
        fun getInstance(context: Context): GoogleAnalytics {
            // Later calls return the first instance and ignore their context.
            if (googleAnalytics != null) {
                return googleAnalytics!!
            }

            val ga = GoogleAnalytics(context)

            dispatcher =
                Dispatcher(ServiceProvider.service, GAHitsRegister.getInstance(context).hitDao())
            googleAnalytics = ga
            return ga
        }

        fun getInitilizedInstance(): GoogleAnalytics {
            return googleAnalytics!!
        }
    }
}
