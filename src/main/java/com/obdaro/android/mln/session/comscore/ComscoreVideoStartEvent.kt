/*
 * Start event carrying a content-or-ad type and a label map; the recorder compares both to drop
 * repeated starts, and Impl returns its constructor values through them.
 */
package com.obdaro.android.mln.session.comscore

import com.obdaro.android.mln.session.events.BaseEvent

import org.threeten.bp.Instant

interface ComscoreVideoStartEvent {
    val type: ComscoreEventRecorder.ComscoreContentType
    val data: Map<String, String>

    class Impl(
            timestamp: Instant,
            val contentType: ComscoreEventRecorder.ComscoreContentType,
            val dataMap: Map<String,String>)
        : BaseEvent(timestamp), ComscoreVideoStartEvent {
        override val type: ComscoreEventRecorder.ComscoreContentType
            get() = contentType
        override val data: Map<String, String>
            get() = dataMap
    }
}
