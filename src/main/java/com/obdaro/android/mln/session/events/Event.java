/*
 * The only detail all events share is a timestamp; recorders test for richer types with
 * instanceof.
 */
package com.obdaro.android.mln.session.events;

import org.threeten.bp.Instant;

/**
 * Something the user did or saw that the session hands to its recorders.
 */
public interface Event {

    Instant getTimestamp();
}
