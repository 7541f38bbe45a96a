/*
 * BasicAuthenticationService that ignores credentials: authorize always returns AUTHORIZED with
 * the shared ANONYMOUS user. getAuthorizedUser always returns that same user, and logout does
 * nothing, so the user never goes away.
 */
package com.obdaro.paywall.internal;

import com.obdaro.paywall.AuthData;
import com.obdaro.paywall.PaywallAuthorization;
import com.obdaro.paywall.PaywallUser;
import com.obdaro.paywall.auth.BasicAuthenticationService;
import com.google.common.base.Optional;

/**
 * Authentication of the disabled paywall: everyone counts as authorized, as one anonymous user.
 */
public class AlwaysAllowAuthenticationService implements BasicAuthenticationService {
    /**
     * One instance shared by every caller. Its id, name and token are empty strings, not null.
     */
    private static final PaywallUser ANONYMOUS = new PaywallUser() {
        // Stamped at epoch millisecond 0. getAuthorizedUser here never checks this AuthData,
        // unlike UserStore and DebugPaywall, so its age has no effect.
        private final AuthData authData = AuthData.createAuthAt(0);

        @Override
        public String getId() {
            return "";
        }

        @Override
        public String getName() {
            return "";
        }

        @Override
        public String getAuthToken() {
            return "";
        }

        @Override
        public AuthData getAuthData() {
            return authData;
        }
    };

    @Override
    public Optional<PaywallUser> getAuthorizedUser() {
        return Optional.of(ANONYMOUS);
    }

    @Override
    public void logout() {
    }

    @Override
    public ProcessType getType() {
        return ProcessType.BASIC;
    }

    @Override
    public PaywallAuthorization authorize(String username, String password) {
        // Username and password are not read at all, so even null credentials are authorized.
        return PaywallAuthData.newBuilder().message("OK").userOptional(Optional.of(ANONYMOUS))
                .status(PaywallAuthorization.Status.AUTHORIZED).build();
    }
}
