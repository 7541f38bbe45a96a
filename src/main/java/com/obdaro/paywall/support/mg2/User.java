/*
 * Mg2 user record that serves both as the JSON shape of the authenticate reply and as the object
 * the local store saves. Gson fills result from the reply's Result object. The service then sets
 * authToken and authData before saving it, while Auth0 logins build the same shape through
 * Builder.
 */
package com.obdaro.paywall.support.mg2;

import com.obdaro.paywall.AuthData;
import com.obdaro.paywall.PaywallUser;
import com.google.gson.annotations.SerializedName;

/**
 * <p>
 * User result returned from authenticating.
 * </p>
 */
public class User implements PaywallUser {
    /**
     * Every user reports this same name from getName, so the id, not the name, tells users apart.
     */
    public static String MG2_USER_NAME = "MG2_USER";
    @SerializedName("Result")
    private Result result;
    private String authToken;
    public AuthData authData;

    public User(Builder builder) {
        this.authToken = builder.authToken;
        this.result = builder.result;
    }

    public Result getResult() {
        return result;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    @Override
    public String getName() {
        return MG2_USER_NAME;
    }


    @Override
    public String getId() {
        // Reads the registration id from result, so a User whose result is null throws
        // NullPointerException here. authenticateUser discards such replies before they reach this
        // call.
        return this.result.customerRegistrationId;
    }

    @Override
    public String getAuthToken() {
        return authToken;
    }

    @Override
    public AuthData getAuthData() {
        return authData;
    }

    @Override
    public String toString() {
        return "name:" + getName() + "\ncustRegId:" + getId() + "\nauthToken:" + getAuthToken() + "\nauthData:" + getAuthData();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private Result result;
        private String authToken;

        private Builder() {
        }

        /**
         * Used for Auth0 logins, where there is no authenticate reply and the result is built
         * locally.
         */
        public Builder result(final boolean authenticated, final String customerRegistrationId) {
            result = new Result(authenticated, customerRegistrationId);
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

    /**
     * Maps the reply's Authenticated flag and CustomerRegistrationId; the id is what getId returns
     * and what entitlement checks send.
     */
    public static class Result {
        @SerializedName("Authenticated")
        private boolean authenticated;

        @SerializedName("CustomerRegistrationId")
        private String customerRegistrationId;

        public Result(boolean authenticated, String customerRegistrationId) {
            this.authenticated = authenticated;
            this.customerRegistrationId = customerRegistrationId;
        }

    }
}
