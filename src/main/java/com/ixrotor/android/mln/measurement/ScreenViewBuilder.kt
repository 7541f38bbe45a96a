/*
 * Builds the parameter map for a screenview hit, starting with t=screenview; chained setters write
 * fixed keys, and build returns an immutable copy of the map.
 */
package com.ixrotor.android.mln.measurement

import com.google.common.collect.ImmutableMap
import timber.log.Timber

class ScreenViewBuilder internal constructor() {

    private val map = LinkedHashMap<String, String>()

    /**
     * Starts a new session with this hit.
     */
    fun setNewSession() = apply {
        map["sc"] = "start"
    }

    /**
     * Sets the screen name for this screenview hit.
     */
    fun setScreenName(screenName: String?) = apply {
        if (screenName != null) {
            // The screen name goes under plain "cd", while custom dimensions use "cd" plus an
            // index, such as "cd2", so the two don't clash.
            map["cd"] = screenName
        } else {
            Timber.d("ScreenViewBuilder.setScreenName() called with null. this hit will be invalid")
            map.remove("cd")
        }
    }

    /**
     * Sets a generic key/value pair.
     */
    operator fun set(key: String?, value: String) = apply {
        if (key != null) {
            // & is removed from the key, so "&cd" targets the screen-name entry.
            map[key.replace("&", "")] = value
        } else {
            Timber.d("ScreenViewBuilder.set() called with a null paramName.")
        }
    }

    fun build(): Map<String, String> = ImmutableMap.copyOf(map)

    fun setCustomDimension(index: Int, value: String) {
        // Returns Unit, unlike the apply-based setters, so it can only end a chain.
        map["cd" + index] = value
    }

    companion object {
        const val UNKNOWN_SCREEN = "Unknown_Screen"
    }

    init {
        this["t"] = "screenview"
    }
}
