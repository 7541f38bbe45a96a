/*
 * Analytics backend contract: initialise with a context, then record custom events.
 */
package com.obdaro.android.mln.analytics.repository

import android.content.Context

import com.obdaro.android.mln.analytics.repository.model.impl.CustomEventData

interface AnalyticsRepository {

    fun init(context: Context)

    fun trackEvent(customEvent: CustomEventData)
}
