/*
 * Value class filled through its builder: build copies the builder's fields into final fields, so
 * later builder calls do not change a built response. Nothing is checked, so an unset
 * requestResult or meterStatus stays null.
 */
package com.obdaro.paywall;

import com.obdaro.paywall.meter.MeterStatus;
import com.google.common.base.Optional;

/**
 * Immutable answer to {@link Paywall#requestItemAccess(String)}: the result, the meter after the
 * request, and the user it was judged for.
 */
public class PaywallResponse {
    private final Result requestResult;
    private final MeterStatus meterStatus;
    private final Optional<PaywallUser> user;
    /**
     * Whether the paywall gates at all; FailSafePaywall's permissive answers always set it false.
     */
    private final boolean paywallEnabled;

    private PaywallResponse(Builder builder) {
        this.requestResult = builder.requestResult;
        this.meterStatus = builder.meterStatus;
        this.user = builder.user;
        this.paywallEnabled = builder.paywallEnabled;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public Result getRequestResult() {
        return requestResult;
    }

    public MeterStatus getMeterStatus() {
        return meterStatus;
    }

    public Optional<PaywallUser> getUser() {
        return user;
    }

    public boolean isPaywallEnabled() {
        return paywallEnabled;
    }

    /**
     * ALLOWED: no meter view used (subscriber, paywall off, or an item already counted).
     * ALLOWED_BY_METER: this request used one metered view. DENIED_BY_METER: the meter is used up.
     */
    public enum Result {
        ALLOWED,
        ALLOWED_BY_METER,
        DENIED_BY_METER
    }

    public static final class Builder {
        private Result requestResult;
        private MeterStatus meterStatus;
        /**
         * Defaults to absent, so a response built without user() holds an empty Optional rather
         * than null.
         */
        private Optional<PaywallUser> user = Optional.absent();
        /**
         * Defaults to false when paywallEnabled() is never called.
         */
        private boolean paywallEnabled;

        private Builder() {
        }

        public Builder requestResult(Result val) {
            requestResult = val;
            return this;
        }

        public Builder meterStatus(MeterStatus val) {
            meterStatus = val;
            return this;
        }

        public Builder user(Optional<PaywallUser> val) {
            user = val;
            return this;
        }

        public Builder paywallEnabled(boolean val) {
            paywallEnabled = val;
            return this;
        }

        /**
         * Each call makes a new response from the builder's current values, so one builder can
         * produce several responses.
         */
        public PaywallResponse build() {
            return new PaywallResponse(this);
        }
    }
}
