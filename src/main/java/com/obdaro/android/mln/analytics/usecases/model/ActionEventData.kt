/*
 * Immutable value that holds a single event type string.
 */
package com.obdaro.android.mln.analytics.usecases.model

data class ActionEventData(val eventType: String)
