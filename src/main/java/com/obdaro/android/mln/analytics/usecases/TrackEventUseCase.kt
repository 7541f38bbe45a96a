/*
 * Injectable wrapper around the FirebaseAnalyticsRepository singleton: repositorySetup passes a
 * Context to init, and invoke forwards each event to trackEvent.
 */
package com.obdaro.android.mln.analytics.usecases

import android.content.Context

import com.obdaro.android.mln.analytics.repository.impl.FirebaseAnalyticsRepository
import com.obdaro.android.mln.analytics.repository.model.impl.CustomEventData

import javax.inject.Inject

class TrackEventUseCase @Inject constructor() {
    operator fun invoke(customEventData: CustomEventData) {
        FirebaseAnalyticsRepository.trackEvent(customEventData)
    }

    fun repositorySetup(context: Context) {
        FirebaseAnalyticsRepository.init(context)
    }
}
