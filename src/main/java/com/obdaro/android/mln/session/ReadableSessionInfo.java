/*
 * Gives recorders a read-only view of a session; SessionInfo implements it. There, dates are given
 * in the zone the session began in, the duration is end minus start, and the coordinates stay 0
 * when no location was detected.
 */
package com.obdaro.android.mln.session;

import org.threeten.bp.Duration;
import org.threeten.bp.ZonedDateTime;

/**
 * What recorders may read of an analytics session: its id, its time span, where it started, and the
 * session before it.
 */
public interface ReadableSessionInfo {

    Duration getDuration();

    ZonedDateTime getEndDate();

    ZonedDateTime getStartDate();

    SessionInfo getLastSession();

    double getLatitude();

    double getLongitude();

    String getSessionId();

    boolean isClosed();
}
