/*
 * Contract that FailSafePaywall both implements and wraps. getStatus gives a snapshot, and
 * requestItemAccess gives a per-item verdict with the meter after it. getActiveUser and
 * getMeterPolicy use Guava's Optional for an absent user or policy.
 */
package com.obdaro.paywall;

import com.obdaro.paywall.meter.MeterPolicy;
import com.google.common.base.Optional;

/**
 * The app's view of the paywall: who is signed in, whether the paywall is on, and whether an item
 * may be read under the article meter.
 */
public interface Paywall {
    AuthenticationService getAuthenticationService();

    PaywallStatus getStatus();

    Optional<PaywallUser> getActiveUser();

    boolean isActiveUserAuthorized();

    /**
     * Asks to read an item; for users without a subscription this uses the article meter.
     */
    PaywallResponse requestItemAccess(String itemId);

    void logout();

    Optional<MeterPolicy> getMeterPolicy();
}
