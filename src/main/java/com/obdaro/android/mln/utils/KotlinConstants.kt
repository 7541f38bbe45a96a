/*
 * Holds one compile-time string constant, an ampersand, for joining URL parameters.
 */
package com.obdaro.android.mln.utils

object KotlinConstants {
    const val kURLParamConcat = "&"
}
