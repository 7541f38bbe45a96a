/*
 * Tests RecurlyUserStorage's expiry rule with fixed clocks: the stored login instant plus
 * loginValidDurationDays bounds when a user is returned. One instance writes the storage file and
 * others read it, so the state that matters lives in the file, not in the object.
 */
package com.obdaro.paywall.internal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obdaro.paywall.support.recurly.utils.RecurlyUser;
import com.obdaro.paywall.support.recurly.utils.RecurlyUserStorage;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.threeten.bp.Clock;
import org.threeten.bp.Duration;
import org.threeten.bp.Instant;
import org.threeten.bp.ZoneOffset;

/** Login expiry: a stored login is honoured for loginValidDurationDays, then refused and removed. */
public class UserStoreTest {
    private static final Instant LOGIN = Instant.parse("2024-01-01T00:00:00Z");

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private static Clock at(Duration sinceLogin) {
        // Each call gives a clock frozen at the login instant plus the offset, so the boundary can
        // be probed to the millisecond.
        return Clock.fixed(LOGIN.plus(sinceLogin), ZoneOffset.UTC);
    }

    @Test
    public void loginIsValidThroughItsLastDayThenRefusedAndLoggedOut() {
        File file = new File(tmp.getRoot(), "recurly-user.json");
        // The stored login time is the LOGIN instant in epoch milliseconds, which the expiry
        // checks measure from.
        new RecurlyUserStorage(file).setActiveUser(new RecurlyUser("token", LOGIN.toEpochMilli()));

        // Read back from disk by a fresh store, as at the next app start.
        assertTrue(new RecurlyUserStorage(file).getActiveUser(at(Duration.ofDays(30)), 30).isPresent());

        UserStore store = new RecurlyUserStorage(file);
        assertTrue(store.getActiveUser(at(Duration.ZERO), 30).isPresent());
        // Exactly 30 days is still valid and one millisecond more is not, so the bound is
        // inclusive.
        assertFalse(store.getActiveUser(at(Duration.ofDays(30).plusMillis(1)), 30).isPresent());
        // The expired login is gone: not even an earlier clock brings it back.
        assertFalse(file.exists());
        assertFalse(store.getActiveUser(at(Duration.ZERO), 30).isPresent());
    }
}
