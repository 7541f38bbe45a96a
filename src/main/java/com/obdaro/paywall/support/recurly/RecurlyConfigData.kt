/*
 * Holds the login and permissions endpoint settings, request headers and login validity period,
 * decoded with kotlinx.serialization.
 */
package com.obdaro.paywall.support.recurly

import kotlinx.serialization.Serializable

@Serializable
data class RecurlyConfigData(val loginValidDurationDays: Int,
                             val loginUrl: String,
                             val permissionsUrl: String,
                             val apiKey: String,
                             val referer: String,
                             val forgotPasswordUrl: String? = "")
