/*
 * Serializable result holding a token and a has_access flag.
 */
package com.obdaro.paywall.support.recurly.model

import kotlinx.serialization.Serializable

@Serializable
data class RecurlyAuthResult(val token: String, val has_access : Boolean)
