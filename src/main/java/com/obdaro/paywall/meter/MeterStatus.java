/*
 * Plain value built by PaywallMeter and FailSafePaywall; nothing checks that count stays within
 * limit. reset is the end of the period, e.g. start plus 30 days, or the start itself for a 0-day
 * period.
 */
package com.obdaro.paywall.meter;

import org.threeten.bp.Instant;

/**
 * Immutable meter reading: views used in the period, the limit, and when the period resets.
 */
public class MeterStatus {
    private final int count;
    private final int limit;
    private final Instant reset;

    public MeterStatus(int count, int limit, Instant reset) {
        this.count = count;
        this.limit = limit;
        this.reset = reset;
    }

    public int getCount() {
        return count;
    }

    public int getLimit() {
        return limit;
    }

    public Instant getReset() {
        return reset;
    }
}
