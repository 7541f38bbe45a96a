/*
 * Read-only login result that the services build through PaywallAuthData. Every non-AUTHORIZED
 * result built in this code has an absent user.
 */
package com.obdaro.paywall;

import com.google.common.base.Optional;

/**
 * Outcome of a login attempt: AUTHORIZED carries the user, UNAUTHORIZED means the provider refused
 * access, ERROR means the provider could not be asked.
 */
public interface PaywallAuthorization {
    Status getStatus();

    String getMessage();

    Optional<PaywallUser> getUser();

    enum Status {
        AUTHORIZED,
        UNAUTHORIZED,
        ERROR
    }
}
