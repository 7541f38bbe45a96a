/*
 * All public methods are synchronized on the meter. getStatus always rolls an expired period
 * first, and requestItemAccess does so under a limited policy, then each answers from viewedItems
 * and the policy. The count in every MeterStatus is the number of distinct ids read in the period.
 * touch records when the meter last changed.
 */
package com.obdaro.paywall.meter;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

import org.threeten.bp.Clock;
import org.threeten.bp.Instant;

/**
 * The article meter. It keeps the ids of the items read in the current period; each new id uses
 * one of the policy's views, an id already read is free, and once the views are used up new ids
 * are denied. A period lasts meterPeriodInDays from its start; when it is over the next reading
 * starts a new period with no items read. Persisted as JSON (times in epoch milliseconds); the
 * clock is not stored and is attached again after reading.
 */
public class PaywallMeter {
    private MeterPolicy policy;
    private long periodStartMillis;
    private long lastWriteTimeSeconds;
    /**
     * Copy-on-write, so the background meter write can serialize it while a request adds to it.
     */
    private CopyOnWriteArraySet<String> viewedItems = new CopyOnWriteArraySet<>();
    /**
     * transient, so Gson skips it. After the meter is read from JSON, attachToClock must run
     * before any call that needs the time, or that call throws NullPointerException.
     */
    private transient Clock clock;

    public PaywallMeter(MeterPolicy policy, Clock clock) {
        this.policy = policy;
        this.clock = clock;
        this.periodStartMillis = clock.millis();
        touch();
    }

    public synchronized void attachToClock(Clock clock) {
        this.clock = clock;
        // Gson creates this class without running field initializers, so JSON lacking viewedItems
        // leaves the set null; this restores an empty one.
        if (viewedItems == null) {
            viewedItems = new CopyOnWriteArraySet<>();
        }
    }

    public synchronized void setPolicy(MeterPolicy policy) {
        this.policy = policy;
    }

    public synchronized MeterPolicy getPolicy() {
        return policy;
    }

    /**
     * Starts a new period now, with no items read.
     */
    public synchronized void resetMeter() {
        viewedItems.clear();
        periodStartMillis = clock.millis();
        touch();
    }

    /**
     * Seconds since the epoch at the last change of the meter.
     */
    public synchronized long getLastWriteTimeSeconds() {
        return lastWriteTimeSeconds;
    }

    public synchronized MeterStatus getStatus() {
        rollPeriodIfOver();
        return currentStatus();
    }

    public synchronized MeterResponse requestItemAccess(String itemId) {
        if (policy.isUnlimited()) {
            // Unlimited: no roll and no id recorded, with decremented false, so the count stays
            // where it was.
            return new MeterResponse(true, false, currentStatus());
        }
        rollPeriodIfOver();
        // A repeat id is free even when the views are used up: with limit 10 and 10 ids read,
        // reopening one of them is still allowed.
        if (viewedItems.contains(itemId)) {
            return new MeterResponse(true, false, currentStatus());
        }
        // With limit 10 and 9 ids read, a new id becomes the 10th and is allowed; the next new id
        // is denied.
        if (viewedItems.size() < policy.getMeterArticleCount()) {
            viewedItems.add(itemId);
            touch();
            return new MeterResponse(true, true, currentStatus());
        }
        return new MeterResponse(false, false, currentStatus());
    }

    private long periodEndMillis() {
        // The length comes from the current policy, so setPolicy with a different day count also
        // moves the end of the running period.
        return periodStartMillis + TimeUnit.DAYS.toMillis(policy.getMeterPeriodInDays());
    }

    private void rollPeriodIfOver() {
        // Reached at exactly the period end, so with 30 days a request exactly 30 days after the
        // start already begins a new period.
        if (!policy.isUnlimited() && clock.millis() >= periodEndMillis()) {
            resetMeter();
        }
    }

    private MeterStatus currentStatus() {
        return new MeterStatus(viewedItems.size(), policy.getMeterArticleCount(),
                               Instant.ofEpochMilli(periodEndMillis()));
    }

    private void touch() {
        lastWriteTimeSeconds = TimeUnit.MILLISECONDS.toSeconds(clock.millis());
    }
}
