/*
 * Holds whether a user is authorized and when that authorization started, in epoch milliseconds.
 * Instances come from the builder or from createAuthAt. Gson maps the start field to the JSON key
 * "startdate". isValidNow checks the start time plus a number of days against a supplied clock.
 */
package com.obdaro.paywall;

import com.google.gson.annotations.SerializedName;

import org.threeten.bp.Clock;
import org.threeten.bp.Duration;
import org.threeten.bp.Instant;

public class AuthData {
    private final boolean authorized;
    @SerializedName("startdate")
    private final long startDateMillis;

    private AuthData(Builder builder) {
        this.authorized = builder.authorized;
        // Builder fields that were never set arrive here as false and 0.
        this.startDateMillis = builder.startDate;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public Instant getStartDate() {
        return Instant.ofEpochMilli(startDateMillis);
    }

    public long getStartTimeMillis() {
        return startDateMillis;
    }

    public boolean isValidNow(Clock clock, int authDurationDays) {
        // Valid until the start date plus the given number of days.
        long intervalAgoMillis = Duration.ofDays(authDurationDays).toMillis();
        // Worked example: a start of 1,000,000 ms with 30 days adds 2,592,000,000 ms, giving a
        // deadline of 2,593,000,000. The check below is inclusive, so a clock reading exactly that
        // value still counts as valid. The authorized flag is not consulted here.
        long earliestMillisToAuth = startDateMillis +
                intervalAgoMillis;
        return clock.millis() <= earliestMillisToAuth;
    }

    public static AuthData createAuthAt(long startTimeMillis) {
        // This shortcut always marks the result as authorized.
        return builder().authorized(true).startDateMillis(startTimeMillis).build();
    }

    public static final class Builder {
        private boolean authorized;
        private long startDate;

        private Builder() {
        }

        public Builder authorized(boolean val) {
            authorized = val;
            return this;
        }

        public Builder startDateMillis(long val) {
            startDate = val;
            return this;
        }

        public AuthData build() {
            return new AuthData(this);
        }
    }
}
