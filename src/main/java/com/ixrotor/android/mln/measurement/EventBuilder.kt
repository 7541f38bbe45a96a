/*
 * Builds the parameter map for an event hit. Chained setters write fixed short keys into one
 * ordered map, and build returns an immutable snapshot, so later setter calls don't change maps
 * already built.
 */
package com.ixrotor.android.mln.measurement

import com.google.common.collect.ImmutableMap
import timber.log.Timber

class EventBuilder internal constructor() {
    private val map = LinkedHashMap<String, String>()

    /**
     * The event category.
     */
    fun setCategory(value: String): EventBuilder {
        map["ec"] = value
        return this
    }

    /**
     * The event action.
     */
    fun setAction(value: String): EventBuilder {
        map["ea"] = value
        return this
    }

    /**
     * The event label.
     */
    fun setLabel(value: String): EventBuilder {
        map["el"] = value
        return this
    }

    /**
     * The event value.
     */
    fun setValue(value: String): EventBuilder {
        map["ev"] = value
        return this
    }

    fun setNewSession(): EventBuilder {
        map["sc"] = "start"
        return this
    }

    /**
     * Sets a generic key/value pair.
     */
    operator fun set(key: String?, value: String): EventBuilder {
        if (key != null) {
            // Every & is stripped from the key, so "&ec" and "ec" write the same entry.
            map[key.replace("&", "")] = value
        } else {
            Timber.d("EventBuilder.set() called with a null paramName.")
        }
        return this
    }

    fun build(): Map<String, String> {
        return ImmutableMap.copyOf(map)
    }

    fun setCustomDimension(index: Int, value: String) {
        // Index 1 gives the key "cd1"; unlike the other setters this returns nothing, so it can't
        // be chained.
        map["cd" + index] = value
    }

    /**
     * Every event map starts with t=event; a later set("t", ...) overwrites it.
     */
    init {
        set("t", "event")
    }
}
