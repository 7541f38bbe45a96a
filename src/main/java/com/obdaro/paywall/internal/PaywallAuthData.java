/*
 * PaywallAuthorization value class built by the services through Builder; build copies status,
 * message and user into final fields. Nothing is checked, so a missing status or message stays
 * null.
 */
package com.obdaro.paywall.internal;

import com.obdaro.paywall.PaywallAuthorization;
import com.obdaro.paywall.PaywallUser;
import com.google.common.base.Optional;

/**
 * Immutable {@link PaywallAuthorization} built by the provider services.
 */
public class PaywallAuthData implements PaywallAuthorization {
    private final Status status;
    private final String message;
    private final Optional<PaywallUser> user;

    private PaywallAuthData(Builder builder) {
        this.status = builder.status;
        this.message = builder.message;
        this.user = builder.user;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public Optional<PaywallUser> getUser() {
        return user;
    }

    public static final class Builder {
        private Status status;
        private String message;
        /**
         * Defaults to absent, so a result built without userOptional has an empty Optional.
         */
        private Optional<PaywallUser> user = Optional.absent();

        private Builder() {
        }

        public Builder status(Status val) {
            status = val;
            return this;
        }

        public Builder message(String val) {
            message = val;
            return this;
        }

        /**
         * Accepts an Optional of any PaywallUser subtype and rewraps it as Optional<PaywallUser>,
         * because Guava's Optional is not covariant; absent stays absent. Passing a null Optional
         * throws NullPointerException at orNull.
         */
        public Builder userOptional(Optional<? extends PaywallUser> val) {
            user = Optional.fromNullable((PaywallUser) val.orNull());
            return this;
        }

        public PaywallAuthData build() {
            return new PaywallAuthData(this);
        }
    }
}
