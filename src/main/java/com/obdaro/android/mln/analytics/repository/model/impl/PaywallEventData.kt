/*
 * Event payload carrying one paywall status string; data equality compares that string.
 */
package com.obdaro.android.mln.analytics.repository.model.impl

data class PaywallEventData(val paywallStatus: String) : CustomEventData() {}
