/*
 * Plain data holder for a single has_permission flag, without @Serializable.
 */
package com.obdaro.paywall.support.recurly.model

data class RecurlyTokenAuthResult(val has_permission: Boolean)
