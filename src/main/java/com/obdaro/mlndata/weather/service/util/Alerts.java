/*
 * Static RxJava helpers for Alert streams: two factories build predicates for filter, and one
 * reducer picks a single alert. Severity order is whatever AlertSeverity.compareTo ranks higher.
 */
package com.obdaro.mlndata.weather.service.util;

import com.obdaro.mlndata.weather.service.data.v1.Alert;
import com.obdaro.mlndata.weather.service.data.v1.AlertSeverity;

import org.threeten.bp.ZonedDateTime;

import rx.functions.Func1;
import rx.functions.Func2;

/**
 * Filters and reducers for streams of weather {@link Alert}s.
 */
public final class Alerts {

	/** For {@code scan}/{@code reduce}: keeps the more severe alert, and on a tie the newer one. */
	public static final Func2<Alert, Alert, Alert> GET_MOST_IMPORTANT = (kept, next) -> {
		final int bySeverity = next.getSeverity().compareTo(kept.getSeverity());
		if (bySeverity != 0) {
			return bySeverity > 0 ? next : kept;
		}
		// On a severity tie, a missing issued time maps to Long.MIN_VALUE, so any dated alert
		// wins. Because the comparison is strict, the kept alert stays when both are undated or
		// equal.
		return issuedOf(next) > issuedOf(kept) ? next : kept;
	};

	private Alerts() {
	}

	/** Keeps alerts that have not expired by {@code now}; an alert with no end never expires. */
	public static Func1<Alert, Boolean> filterExpiredAlerts(ZonedDateTime now) {
		// Converted once when the predicate is made, so a long-lived filter keeps judging against
		// this fixed moment, not the current time.
		final long nowMs = now.toInstant().toEpochMilli();
		// Expiry is compared in epoch milliseconds; an alert expiring exactly at nowMs is dropped.
		return alert -> alert.getExpires() == null || alert.getExpires() > nowMs;
	}

	/** Keeps alerts at least as severe as {@code minimum}. */
	public static Func1<Alert, Boolean> filterMinimumSeverity(AlertSeverity minimum) {
		return alert -> alert.getSeverity().compareTo(minimum) >= 0;
	}

	private static long issuedOf(Alert alert) {
		return alert.getIssued() == null ? Long.MIN_VALUE : alert.getIssued();
	}
}
