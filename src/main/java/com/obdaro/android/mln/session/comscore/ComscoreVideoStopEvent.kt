/*
 * Payload-free stop event; the recorder pauses streaming on it and drops consecutive stops.
 */
package com.obdaro.android.mln.session.comscore

import com.obdaro.android.mln.session.events.BaseEvent

import org.threeten.bp.Instant

interface ComscoreVideoStopEvent {
    class Impl(timestamp: Instant) : BaseEvent(timestamp), ComscoreVideoStopEvent
}
