/*
 * Implements Event's timestamp once for all subclasses, which pass the moment to the constructor.
 * The field is protected so subclasses can print it, as InternalActivityEvent's toString does.
 */
package com.obdaro.android.mln.session.events;

import org.threeten.bp.Instant;

/**
 * The base of the app's events: an event stamped with the time it was made.
 */
public abstract class BaseEvent implements Event {

    protected final Instant mTimestamp;

    protected BaseEvent(Instant timestamp) {
        this.mTimestamp = timestamp;
    }

    @Override
    public Instant getTimestamp() {
        return mTimestamp;
    }
}
