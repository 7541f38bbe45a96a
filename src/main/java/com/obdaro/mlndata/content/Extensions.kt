/*
 * Uppercases the name and maps it to enum constant E, returning null when the name is null or
 * unmatched.
 */
package com.obdaro.mlndata.content

import java.util.Locale

inline fun <reified E : Enum<E>> parseEnum(name: String?): E? =
    try { name?.uppercase(Locale.getDefault())?.let { uppercase -> enumValueOf<E>(uppercase) } } catch (e: IllegalArgumentException) { null }
