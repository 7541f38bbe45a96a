/*
 * Finds preferences by string-resource key, and provides property delegates backed by
 * SharedPreferences. Each delegate uses the property's name as its storage key. Writes go through
 * edit().apply(), and for the nullable delegates, setting null removes the key.
 */
package com.ixrotor.android.mln.kotlin.extensions

import android.content.SharedPreferences
import androidx.annotation.StringRes
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Resolves the resource to its key string and throws IllegalStateException, naming the resource
 * entry, when no preference matches.
 */
inline fun <reified PREF : Preference> PreferenceFragmentCompat.findPref(
    @StringRes key: Int
) = findPreference<PREF>(getString(key)) ?: error(
    "Unable to find preference for ${resources.getResourceEntryName(key)}"
)

/**
 * Runs body on the found preference and returns that preference.
 */
inline fun <reified PREF : Preference> PreferenceFragmentCompat.findPref(
    @StringRes key: Int,
    body: PREF.() -> Unit
) = findPref<PREF>(key).apply { body.invoke(this) }

inline fun SharedPreferences.stringDelegate() = object : ReadWriteProperty<Any, String?> {

    override fun getValue(thisRef: Any, property: KProperty<*>) = getString(property.name, null)

    override fun setValue(thisRef: Any, property: KProperty<*>, value: String?) = when (value) {
        null -> edit().remove(property.name).apply()
        else -> edit().putString(property.name, value).apply()
    }
}

/**
 * Reading passes the stored string through toValue. On writing, a null value or a null result from
 * toString removes the key instead of storing it.
 */
inline fun <T : Any> SharedPreferences.objDelegate(
    crossinline toValue: (String) -> T?,
    crossinline toString: (T) -> String?
) = object : ReadWriteProperty<Any, T?> {

    override fun getValue(thisRef: Any, property: KProperty<*>): T? {
        return getString(property.name, null)?.let(toValue)
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T?) {
        when (val stored = value?.let(toString)) {
            null -> edit().remove(property.name).apply()
            else -> edit().putString(property.name, stored).apply()
        }
    }
}

/**
 * A missing key reads as an empty set. Unlike the other delegates, this one has no path that
 * removes the key.
 */
inline fun SharedPreferences.setDelegate() = object : ReadWriteProperty<Any, Set<String>> {

    override fun getValue(thisRef: Any, property: KProperty<*>): Set<String> {
        return getStringSet(property.name, null) ?: emptySet()
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Set<String>) {
        edit().putStringSet(property.name, value).apply()
    }
}

inline fun SharedPreferences.floatDelegate() = object : ReadWriteProperty<Any, Float?> {

    override fun getValue(thisRef: Any, property: KProperty<*>): Float? {
        // The contains() check tells a missing key, read as null, apart from a stored 0f.
        return when (contains(property.name)) {
            true -> getFloat(property.name, 0f)
            else -> null
        }
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Float?) {
        when (value) {
            null -> edit().remove(property.name).apply()
            else -> edit().putFloat(property.name, value).apply()
        }
    }
}
