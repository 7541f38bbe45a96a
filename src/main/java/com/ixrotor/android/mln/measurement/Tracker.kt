/*
 * Turns one hit's parameters into an encoded query string and hands it to the analytics object as
 * a stored hit; nothing is sent from here.
 */
package com.ixrotor.android.mln.measurement

import android.content.Context
import com.ixrotor.android.mln.measurement.register.Hit
import java.net.URLEncoder

/**
 * Sends hits for one property ([trackingId]) and client: each hit is the Measurement Protocol query
 * of the analytics' global values and the hit's own parameters, stored until the dispatcher sends it.
 */
class Tracker(
    context: Context,
    private val trackingId: String,
    private val clientId: String,
    private val googleAnalytics: GoogleAnalytics,
) {
    /** Stores a hit of [params], as built by [EventBuilder], [PageViewBuilder] or [ScreenViewBuilder]. */
    fun send(params: Map<String, String>) {
        // Insertion order puts v, tid and cid first; a global value or hit parameter with the same
        // key, such as cid, replaces that value but keeps its place.
        val values = LinkedHashMap<String, String>()
        values["v"] = "1"
        values["tid"] = trackingId
        values["cid"] = clientId
        values.putAll(googleAnalytics.globalValues)
        values.putAll(params)
        val query = values.entries.joinToString("&") { (key, value) -> encode(key) + "=" + encode(value) }
        googleAnalytics.addHit(Hit(query))
    }

    private fun encode(value: String) = URLEncoder.encode(value, "UTF-8")
}
