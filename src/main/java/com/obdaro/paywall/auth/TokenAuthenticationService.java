/*
 * The caller must keep this order: open getAuthenticateUrl, wait for navigation to reach
 * getRedirectHost, then pass that full URL to processResponseForAuthorization. The caller reads
 * any refusal or failure from the result's Status.
 */
package com.obdaro.paywall.auth;

import com.obdaro.paywall.AuthenticationService;
import com.obdaro.paywall.PaywallAuthorization;

/**
 * Web login: the user signs in at {@link #getAuthenticateUrl()} and is redirected to
 * {@link #getRedirectHost()}; the redirect URL is then turned into an authorization.
 */
public interface TokenAuthenticationService extends AuthenticationService {
    String getAuthenticateUrl();

    String getRedirectHost();

    /**
     * Blocking I/O; call it off the main thread.
     */
    PaywallAuthorization processResponseForAuthorization(String redirectUrl);
}
