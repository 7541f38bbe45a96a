/*
 * Event payload holding the name of a viewed screen.
 */
package com.obdaro.android.mln.analytics.repository.model.impl

data class ScreenViewEventData(val screenName: String) : CustomEventData() {}
