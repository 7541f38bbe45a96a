/*
 * Value class built through its builder, whose build copies the four fields into final fields.
 * Nothing is validated, so a status built without meterStatus holds null. FailSafePaywall's
 * fail-through copy takes meterStatus, userAuthorized and user from the delegate's status and sets
 * only paywallEnabled itself.
 */
package com.obdaro.paywall;

import com.obdaro.paywall.meter.MeterStatus;
import com.google.common.base.Optional;

/**
 * Immutable snapshot of the paywall: on or off, whether a user is authorized, and the meter.
 */
public class PaywallStatus {
    private final boolean paywallEnabled;
    private final boolean userAuthorized;
    private final MeterStatus meterStatus;
    private final Optional<PaywallUser> user;

    private PaywallStatus(Builder builder) {
        this.paywallEnabled = builder.paywallEnabled;
        this.userAuthorized = builder.userAuthorized;
        this.meterStatus = builder.meterStatus;
        this.user = builder.user;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public boolean isPaywallEnabled() {
        return paywallEnabled;
    }

    public boolean isUserAuthorized() {
        return userAuthorized;
    }

    public MeterStatus getMeterStatus() {
        return meterStatus;
    }

    public Optional<PaywallUser> getUser() {
        return user;
    }

    public static final class Builder {
        private boolean paywallEnabled;
        /**
         * Defaults to false; FailSafePaywall's error fallback never sets it and so reports no
         * authorized user.
         */
        private boolean userAuthorized;
        private MeterStatus meterStatus;
        /**
         * Defaults to absent, so getUser never returns null unless null is passed to user().
         */
        private Optional<PaywallUser> user = Optional.absent();

        private Builder() {
        }

        public Builder paywallEnabled(boolean val) {
            paywallEnabled = val;
            return this;
        }

        public Builder userAuthorized(boolean val) {
            userAuthorized = val;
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

        public PaywallStatus build() {
            return new PaywallStatus(this);
        }
    }
}
