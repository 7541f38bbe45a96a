/*
 * Abstract BasicAuthenticationService whose subclasses supply only a name. authorize always
 * answers UNAUTHORIZED with that name in the message, getAuthorizedUser is always absent, and
 * logout has nothing to clear.
 */
package com.obdaro.paywall.support;

import com.obdaro.paywall.PaywallAuthorization;
import com.obdaro.paywall.PaywallUser;
import com.obdaro.paywall.auth.BasicAuthenticationService;
import com.obdaro.paywall.internal.PaywallAuthData;
import com.google.common.base.Optional;

/**
 * Base of the providers whose login protocol is not part of this code (iservices, mpp,
 * pressplus, townnews, syncronex). Their paywall still meters articles, but nobody is ever
 * authorized: a login is refused as UNAUTHORIZED (not ERROR, which would switch a
 * {@link com.obdaro.paywall.FailSafePaywall} to fail-through) and there is never a signed-in user.
 */
public abstract class UnsupportedLoginService implements BasicAuthenticationService {
    /**
     * Used only in the refusal message: a name of iservices gives LOGIN NOT SUPPORTED FOR
     * iservices.
     */
    private final String serviceName;

    protected UnsupportedLoginService(String serviceName) {
        this.serviceName = serviceName;
    }

    @Override
    public PaywallAuthorization authorize(String username, String password) {
        // Username and password are never read, so every pair, including null or empty, gets the
        // same refusal.
        return PaywallAuthData.newBuilder()
                .message("LOGIN NOT SUPPORTED FOR " + serviceName)
                .userOptional(Optional.<PaywallUser>absent())
                .status(PaywallAuthorization.Status.UNAUTHORIZED)
                .build();
    }

    @Override
    public Optional<PaywallUser> getAuthorizedUser() {
        return Optional.absent();
    }

    @Override
    public void logout() {
    }

    @Override
    public ProcessType getType() {
        return ProcessType.BASIC;
    }
}
