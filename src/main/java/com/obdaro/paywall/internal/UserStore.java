/*
 * Abstract store whose subclasses supply the JSON conversion. All public methods are synchronized
 * on the instance, so the cache and the file change together. getActiveUser takes the cached user
 * or reads the file, then checks its AuthData against the given clock and day count. setActiveUser
 * sets both cache and file, and removeUser clears both.
 */
package com.obdaro.paywall.internal;

import com.obdaro.paywall.AuthData;
import com.obdaro.paywall.PaywallUser;
import com.google.common.base.Optional;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.threeten.bp.Clock;

/**
 * Keeps the signed-in user of a provider in a JSON file (and in memory). It applies the login
 * expiry: a user whose authorization is missing, refused, or older than the provider's
 * loginValidDurationDays is not returned and is removed, so the reader has to log in again.
 */
public abstract class UserStore {
    private final File backend;
    /**
     * Null until a user is set or a read user passes the expiry check; a user that fails the check
     * is never cached.
     */
    private PaywallUser cachedUser;

    public UserStore(File backend) {
        this.backend = backend;
    }

    public abstract String converUserToJson(PaywallUser user);

    public abstract PaywallUser converUserFromJson(String json);

    public synchronized Optional<PaywallUser> getActiveUser(Clock clock, int loginValidDurationDays) {
        // The cache wins over the file, so a file changed outside this instance is not seen until
        // removeUser clears the cache.
        PaywallUser user = cachedUser != null ? cachedUser : readUser();
        if (user == null) {
            return Optional.absent();
        }
        AuthData authData = user.getAuthData();
        // Checked on every call, even for a cached user, so a login that expires during a session
        // is dropped on the next call.
        if (authData == null || !authData.isAuthorized()
                || !authData.isValidNow(clock, loginValidDurationDays)) {
            // Refused or expired login: forget it.
            removeUser();
            return Optional.absent();
        }
        cachedUser = user;
        return Optional.of(user);
    }

    public synchronized void setActiveUser(PaywallUser user) {
        cachedUser = user;
        try {
            FileUtils.writeStringToFile(backend, converUserToJson(user), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // The user stays signed in for this session only.
            e.printStackTrace();
        }
    }

    public synchronized void removeUser() {
        cachedUser = null;
        // deleteQuietly does not throw on a missing file, so calling removeUser twice has no
        // further effect.
        FileUtils.deleteQuietly(backend);
    }

    private PaywallUser readUser() {
        // A null backend or a missing file reads as no user.
        if (backend == null || !backend.isFile()) {
            return null;
        }
        try {
            return converUserFromJson(FileUtils.readFileToString(backend, StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            // An unreadable file counts as no user.
            e.printStackTrace();
            return null;
        }
    }
}
