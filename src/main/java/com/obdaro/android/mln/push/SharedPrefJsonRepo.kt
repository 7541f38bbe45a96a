/*
 * Stores one object of type T as a JSON string under a single key in a private SharedPreferences
 * file, using Gson to convert both ways. Writes use apply, so they finish in the background, and
 * reads parse whatever string is currently stored.
 */
package com.obdaro.android.mln.push

import android.content.Context
import com.obdaro.mlndata.channels.utils.JsonRepo
import com.google.gson.Gson
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import java.lang.reflect.Type

class SharedPrefJsonRepo<T>(
        private val gson: Gson,
        private val type: Type,
        context: Context,
        private val preferencesName: String,
        private val key: String
) : JsonRepo<T> {

    // Held weakly so the repo does not keep the application context alive
    private val context: Context? by WeakRef(context.applicationContext)

    /**
     * Preferences are looked up on every access, and this throws IllegalStateException once the
     * weakly held context has been collected.
     */
    private val prefs get() = context?.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)
            ?: throw IllegalStateException("Unable to open shared preferences, application context gone")

    private var storage: String?
        get() = prefs.getString(key, null)
        set(value) = prefs.edit().putString(key, value).apply()

    override fun put(item: T) {
        storage = gson.toJson(item)
    }

    override fun get(): T? {
        // Gson returns null for a null string, so this yields null when nothing is stored under
        // the key.
        return gson.fromJson<T>(storage, type)
    }

    override fun get(defaultItem: T): T {
        // Falls back to defaultItem when no JSON is stored.
        return gson.fromJson<T>(storage, type) ?: defaultItem
    }


}
