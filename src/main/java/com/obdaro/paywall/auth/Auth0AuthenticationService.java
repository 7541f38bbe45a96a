package com.obdaro.paywall.auth;

import com.obdaro.paywall.AuthenticationService;
import com.obdaro.paywall.PaywallAuthorization;

/**
 * Adds a subject-only path for users already authenticated elsewhere; callers that hold only a
 * subject use this instead of a password.
 */
public interface Auth0AuthenticationService extends AuthenticationService {
	/**
     * <p>
     * Authorize a user.  If they are already authenticated, then using this
     * method to authorize will provide them access.
     *
     * @param userName A unique user name or something that can build into
     *                 a unique user name.
     * @return A {@link PaywallAuthorization}.
     */
    PaywallAuthorization authorizeSubject(String userName);
}
