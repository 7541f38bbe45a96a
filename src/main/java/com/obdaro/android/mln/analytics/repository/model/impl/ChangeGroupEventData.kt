/*
 * Event payload pairing a group string with an isJoining flag; equality compares both.
 */
package com.obdaro.android.mln.analytics.repository.model.impl

data class ChangeGroupEventData(val group: String, val isJoining: Boolean) : CustomEventData() {}
