/*
 * Kotlin extension helpers for parsing JSON with Gson (the default instance comes from OkUtil),
 * reading string settings from a SettingRetriever, turning strings into enum constants, and taking
 * Guava immutable copies of lists and maps.
 */
package com.obdaro.android.mln.kotlin

import com.obdaro.mlndata.content.SettingRetriever
import com.obdaro.mlndata.content.util.AppSettings
import com.obdaro.mlndata.network.util.OkUtil
import com.google.common.collect.ImmutableList
import com.google.common.collect.ImmutableMap
import com.google.gson.Gson
import java.util.Locale

/**
 * Any Throwable thrown while parsing, including malformed JSON, becomes null; the reified R
 * supplies the target class.
 */
inline fun <reified R> String.tryParseJson(gson: Gson = OkUtil.gson()): R? {
    return try {
        gson.fromJson(this, R::class.java)
    } catch (t: Throwable) {
        null
    }
}

/**
 * Unlike tryParseJson, parsing errors reach the caller.
 */
inline fun <reified R> String.parseJson(gson: Gson = OkUtil.gson()): R {
    return gson.fromJson(this, R::class.java)
}

/**
 * getSettingForKey returns an optional; orNull unwraps it to null when absent.
 */
@Suppress("UNCHECKED_CAST")
fun SettingRetriever.getSetting(@AppSettings.Key key: String): String? = getSettingForKey(key).orNull() as String?

/** The string setting of the key, or null; the plain-call form of [SettingRetriever.getSetting]. */
@JvmName("getSettingOf")
fun getSetting(settings: SettingRetriever, @AppSettings.Key key: String): String? = settings.getSetting(key)

/**
 * The mapper runs only when a setting exists; a missing key yields null without calling it.
 */
fun <R> SettingRetriever.getSetting(@AppSettings.Key key: String, mapper: (String) -> R): R? {
    val s = getSetting(key)
    return s?.let(mapper)
}

/**
 * The lookup is case-sensitive, and an unknown name gives null.
 */
inline fun <reified E : Enum<E>> String.toEnumValue(): E? {
    return try {
        enumValueOf<E>(this)
    } catch (e: IllegalArgumentException) {
        null
    }
}

/**
 * The non-null bound keeps null elements out, which Guava copies reject.
 */
fun <E : Any> List<E>.immutableCopy() : List<E> = ImmutableList.copyOf(this)
fun <K : Any, V : Any> Map<K,V>.immutableCopy() : Map<K,V> = ImmutableMap.copyOf(this)

/**
 * Uppercasing with Locale.US first makes "red" match RED on any device locale.
 */
inline fun <reified T : Enum<T>> enumParse(name: String?): T? {
    if (name == null) {
        return null
    }
    try {
        return enumValueOf<T>(name.uppercase(Locale.US))
    } catch (e: IllegalArgumentException) {
        return null
    }
}
