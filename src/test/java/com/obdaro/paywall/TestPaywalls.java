/*
 * Builds PaywallService instances from a one-entry JSON config list in which tests vary only the
 * meter's article count and period. Also supplies a Clock whose time moves only when a test
 * advances it. Passing the same directory to two calls lets a test restart the service on the same
 * stored state.
 */
package com.obdaro.paywall;

import java.io.File;

import okhttp3.OkHttpClient;

import org.threeten.bp.Clock;
import org.threeten.bp.Duration;
import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZoneOffset;

/** Test helpers: an enabled metered paywall (recurly config, no stored user) and a settable clock. */
final class TestPaywalls {
    private TestPaywalls() {
    }

    static PaywallService metered(int articles, int days, File dir, Clock clock) {
        // The numbers are concatenated into the JSON unquoted, so they must be plain integers:
        // metered(2, 1, ...) yields meterArticleCount 2 and meterPeriodInDays 1.
        String config = "[{\"service\":\"recurly\",\"enabled\":true,\"support_email\":\"s@example.com\","
                + "\"policy\":{\"meterArticleCount\":" + articles + ",\"meterPeriodInDays\":" + days + "},"
                + "\"data\":{\"loginValidDurationDays\":30,\"loginUrl\":\"https://login.example/login\","
                + "\"permissionsUrl\":\"https://login.example/permissions\",\"apiKey\":\"K\","
                + "\"referer\":\"https://login.example\"}}]";
        return PaywallService.parse(config, dir, clock, new OkHttpClient());
    }

    static final class MutableClock extends Clock {
        /**
         * A fixed start keeps every result independent of real time.
         */
        private Instant now = Instant.parse("2024-01-01T00:00:00Z");

        void advance(Duration d) {
            // Instant is immutable, so the field is replaced, and every later instant() call sees
            // the new time.
            now = now.plus(d);
        }

        @Override
        public ZoneId getZone() {
            return ZoneOffset.UTC;
        }

        @Override
        public Clock withZone(ZoneId zone) {
            // The zone is ignored and the same object is returned, so a clock derived with
            // withZone shares this one's time and moves with it.
            return this;
        }

        @Override
        public Instant instant() {
            return now;
        }
    }
}
