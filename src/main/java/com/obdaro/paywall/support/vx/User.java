/*
 * Wraps the user record from the access check together with the token. Builder sets both once, and
 * auth data is the only field that can change afterwards. The id and the name are read straight
 * from the wrapped record, and both return null when the user has no record.
 */
package com.obdaro.paywall.support.vx;

import com.obdaro.paywall.AuthData;
import com.obdaro.paywall.PaywallUser;
import com.google.common.base.Strings;

/**
 * A Piano subscriber: Piano's user data plus the access token and the login's auth data.
 */
public class User implements PaywallUser {
    private final AccessValidationData.UserData user;
    private final String authToken;
    private AuthData authData;

    private User(Builder builder) {
        this.user = builder.user;
        this.authToken = builder.authToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String getId() {
        return user == null ? null : user.uid;
    }

    /**
     * The full name, or the email when Piano has no name.
     */
    @Override
    public String getName() {
        if (user == null) {
            return null;
        }
        // A missing part counts as empty, and trim removes the joining space. So first name X with
        // no last name gives "X", while having neither gives "" and falls back to the email below.
        String name = (Strings.nullToEmpty(user.firstName) + " " + Strings.nullToEmpty(user.lastName)).trim();
        return name.isEmpty() ? user.email : name;
    }

    @Override
    public String getAuthToken() {
        return authToken;
    }

    @Override
    public AuthData getAuthData() {
        return authData;
    }

    public void setAuthData(AuthData authData) {
        this.authData = authData;
    }

    public static final class Builder {
        private AccessValidationData.UserData user;
        private String authToken;

        private Builder() {
        }

        /**
         * This method is package-private, so only code in com.obdaro.paywall.support.vx can attach
         * the access record; callers elsewhere can set only the token.
         */
        Builder user(AccessValidationData.UserData val) {
            user = val;
            return this;
        }

        public Builder authToken(String val) {
            authToken = val;
            return this;
        }

        public User build() {
            return new User(this);
        }
    }
}
