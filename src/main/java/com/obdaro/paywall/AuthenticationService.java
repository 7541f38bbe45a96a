package com.obdaro.paywall;

import com.google.common.base.Optional;

/**
 * Source of the current subscriber; an absent Optional means no user is authorized.
 */
public interface AuthenticationService {
    Optional<PaywallUser> getAuthorizedUser();

    /**
     * Call to clear the presently authorized user.
     */
    void logout();


    /**
     * Reports which authentication flow this service uses.
     */
    ProcessType getType();

    enum ProcessType
    {
        BASIC,
        TOKEN,
        AUTH0,
        RECURLY
    }
}
