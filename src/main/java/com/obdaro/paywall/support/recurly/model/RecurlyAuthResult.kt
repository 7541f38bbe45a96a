package com.obdaro.paywall.support.recurly.model

/**
 * Field names match the serialized keys exactly, so has_access keeps its underscore.
 */
data class RecurlyAuthResult(val token: String, val has_access : Boolean)
