/*
 * Only PaywallMeter builds these, since the constructor is package-private. decremented is true
 * only when a new id was added, and then allowed is true as well. status is the reading after the
 * request.
 */
package com.obdaro.paywall.meter;

/**
 * Answer of the meter to one item request: allowed or not, and whether it used up a view.
 */
public class MeterResponse {
    private final boolean allowed;
    private final boolean decremented;
    private final MeterStatus status;

    MeterResponse(boolean allowed, boolean decremented, MeterStatus status) {
        this.allowed = allowed;
        this.decremented = decremented;
        this.status = status;
    }

    public boolean isAllowed() {
        return allowed;
    }

    public boolean wasDecremented() {
        return decremented;
    }

    public MeterStatus getStatus() {
        return status;
    }
}
