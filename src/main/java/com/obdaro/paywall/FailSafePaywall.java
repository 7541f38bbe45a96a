/*
 * Decorator over another Paywall: each call is forwarded, and a RuntimeException from the delegate
 * is printed and replaced with a permissive or empty answer. The only state is the failThrough
 * flag, which is set once and never cleared. Once it is set, getStatus rewrites the delegate's
 * status as disabled while keeping its meter, authorization and user. In the same mode,
 * requestItemAccess never calls the delegate and builds an ALLOWED response from that status.
 */
package com.obdaro.paywall;

import com.obdaro.paywall.meter.MeterPolicy;
import com.obdaro.paywall.meter.MeterStatus;
import com.google.common.base.Optional;

import org.threeten.bp.Instant;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Wraps a paywall so that a failing provider never breaks reading: runtime exceptions from the
 * delegate are caught and answered permissively for that call. After
 * {@link #triggerFailThroughMode()} (the provider answered a login with an error) the paywall
 * stops gating for the rest of this instance's life, i.e. the current app session; the real
 * paywall applies again at the next start. Ordinary "not entitled" answers never trip it.
 */
public class FailSafePaywall implements Paywall {
    /**
     * Meter shown when the delegate could not report one.
     */
    private static final MeterStatus NO_METER = new MeterStatus(0, Integer.MAX_VALUE, Instant.EPOCH);

    private final Paywall delegate;
    /**
     * volatile so a flag set on one thread is seen by calls on other threads without locking.
     */
    private volatile boolean failThrough;

    public FailSafePaywall(Paywall delegate) {
        this.delegate = checkNotNull(delegate);
    }

    /**
     * Turns paywall gating off for this session: the status reports the paywall as disabled and
     * every item is allowed without using the meter.
     */
    public void triggerFailThroughMode() {
        failThrough = true;
    }

    @Override
    public AuthenticationService getAuthenticationService() {
        return delegate.getAuthenticationService();
    }

    @Override
    public PaywallStatus getStatus() {
        PaywallStatus status;
        try {
            status = delegate.getStatus();
        } catch (RuntimeException e) {
            e.printStackTrace();
            // Delegate failure: report the paywall disabled with NO_METER, whose count of 0
            // against a limit of Integer.MAX_VALUE never reads as used up. userAuthorized stays
            // false and the user absent, from the builder defaults.
            return PaywallStatus.newBuilder().paywallEnabled(false).meterStatus(NO_METER).build();
        }
        if (!failThrough) {
            return status;
        }
        // Only paywallEnabled changes; the delegate's meter, authorization and user are copied
        // through unchanged.
        return PaywallStatus.newBuilder()
                .paywallEnabled(false)
                .meterStatus(status.getMeterStatus())
                .userAuthorized(status.isUserAuthorized())
                .user(status.getUser())
                .build();
    }

    @Override
    public Optional<PaywallUser> getActiveUser() {
        try {
            return delegate.getActiveUser();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return Optional.absent();
        }
    }

    @Override
    public boolean isActiveUserAuthorized() {
        try {
            return delegate.isActiveUserAuthorized();
        } catch (RuntimeException e) {
            e.printStackTrace();
            // A failing delegate counts as not authorized, while getStatus in the same situation
            // reports the paywall as off.
            return false;
        }
    }

    @Override
    public PaywallResponse requestItemAccess(String itemId) {
        if (!failThrough) {
            try {
                return delegate.requestItemAccess(itemId);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        // Fail-through or a broken delegate: allow the item and leave the meter untouched.
        PaywallStatus status = getStatus();
        return PaywallResponse.newBuilder()
                .requestResult(PaywallResponse.Result.ALLOWED)
                .paywallEnabled(false)
                .meterStatus(status.getMeterStatus())
                .user(status.getUser())
                .build();
    }

    @Override
    public void logout() {
        try {
            // Errors are only printed, so the caller gets no sign of whether the delegate's logout
            // completed.
            delegate.logout();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Optional<MeterPolicy> getMeterPolicy() {
        try {
            return delegate.getMeterPolicy();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return Optional.absent();
        }
    }
}
