/*
 * Base class for screen views. It stores a screen name and returns that name as the navigation
 * context unless a subclass overrides it.
 */
package com.obdaro.android.mln.session.events.view

import com.obdaro.android.mln.session.events.BaseEvent
import com.obdaro.android.mln.session.quantcast.analytics.QuantcastEvent

import org.threeten.bp.Instant

open class ViewEvent internal constructor(timestamp: Instant, private val screenName: String) : BaseEvent(timestamp), QuantcastEvent {

    /**
     * Declared nullable, although the stored name is never null.
     */
    override fun getNavigationContextString(): String? {
        return screenName
    }

}
