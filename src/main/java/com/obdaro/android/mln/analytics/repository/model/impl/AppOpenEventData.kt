/*
 * Event payload recording the names an app open came from and went to.
 */
package com.obdaro.android.mln.analytics.repository.model.impl

data class AppOpenEventData(val openFromName: String, val openToName: String) : CustomEventData() {}
