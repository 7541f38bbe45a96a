/*
 * Every implementation here returns a PaywallAuthData from authorize and reports BASIC from
 * getType. A refused login comes back as a status rather than an exception.
 */
package com.obdaro.paywall.auth;

import com.obdaro.paywall.AuthenticationService;
import com.obdaro.paywall.PaywallAuthorization;

/**
 * Username and password login. {@link #authorize} does blocking I/O; call it off the main thread.
 */
public interface BasicAuthenticationService extends AuthenticationService {
    PaywallAuthorization authorize(String username, String password);
}
