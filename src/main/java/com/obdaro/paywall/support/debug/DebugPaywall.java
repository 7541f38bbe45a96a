/*
 * Keeps at most one DebugUser in a volatile field. authorize replaces it on success, logout clears
 * it, and getAuthorizedUser returns it only while its AuthData, stamped from the injected clock at
 * login, is valid for LOGIN_VALID_DAYS. Nothing is written to disk, so a new instance starts
 * signed out.
 */
package com.obdaro.paywall.support.debug;

import com.obdaro.paywall.AuthData;
import com.obdaro.paywall.PaywallAuthorization;
import com.obdaro.paywall.PaywallUser;
import com.obdaro.paywall.auth.BasicAuthenticationService;
import com.obdaro.paywall.internal.PaywallAuthData;
import com.google.common.base.Optional;
import com.google.common.base.Strings;

import org.threeten.bp.Clock;

/**
 * Tester-only login (PaywallOverride.DEBUG): any non-empty user name and password sign in, in
 * memory only, and the login expires after one day.
 */
public class DebugPaywall implements BasicAuthenticationService {
    private static final int LOGIN_VALID_DAYS = 1;
    private final Clock clock;
    /**
     * volatile so a user set by authorize on a background thread is seen by getAuthorizedUser on
     * another thread. Each reader copies it into a local, so a concurrent logout cannot null it
     * mid-check.
     */
    private volatile DebugUser user;

    public DebugPaywall(Clock clock) {
        this.clock = clock;
    }

    @Override
    public PaywallAuthorization authorize(String username, String password) {
        // A failed attempt leaves any earlier user signed in.
        if (Strings.isNullOrEmpty(username) || Strings.isNullOrEmpty(password)) {
            return PaywallAuthData.newBuilder().message("AUTHENTICATION FAILED")
                    .userOptional(Optional.<PaywallUser>absent())
                    .status(PaywallAuthorization.Status.UNAUTHORIZED).build();
        }
        // The login time comes from the injected clock, so moving that clock forward one day makes
        // the login expire.
        DebugUser newUser = new DebugUser(username, AuthData.createAuthAt(clock.millis()));
        user = newUser;
        return PaywallAuthData.newBuilder().message("OK").userOptional(Optional.of(newUser))
                .status(PaywallAuthorization.Status.AUTHORIZED).build();
    }

    @Override
    public Optional<PaywallUser> getAuthorizedUser() {
        DebugUser current = user;
        // An expired user is only hidden, not cleared; a later login or logout replaces it.
        if (current == null || !current.authData.isValidNow(clock, LOGIN_VALID_DAYS)) {
            return Optional.absent();
        }
        return Optional.<PaywallUser>of(current);
    }

    @Override
    public void logout() {
        user = null;
    }

    @Override
    public ProcessType getType() {
        return ProcessType.BASIC;
    }

    private static final class DebugUser implements PaywallUser {
        private final String name;
        private final AuthData authData;

        private DebugUser(String name, AuthData authData) {
            this.name = name;
            this.authData = authData;
        }

        @Override
        public String getId() {
            return name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getAuthToken() {
            // The token is built from the name, so name tester gives DEBUG_TOKEN_tester; getId and
            // getName return the same string.
            return "DEBUG_TOKEN_" + name;
        }

        @Override
        public AuthData getAuthData() {
            return authData;
        }
    }
}
