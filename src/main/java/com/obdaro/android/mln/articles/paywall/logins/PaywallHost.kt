/*
 * Callback from paywall login forms to their host screen.
 */
package com.obdaro.android.mln.articles.paywall.logins

import com.obdaro.paywall.PaywallAuthorization

/**
 * What every paywall login form reports back to the screen hosting it: the authorization the
 * service returned, or the error that kept it from returning one.
 */
interface PaywallHost {
    /**
     * Receives the authorization on success.
     */
    fun onPaywallAuthorization(authorization: PaywallAuthorization)
    /**
     * Receives the failure when no authorization came back.
     */
    fun onPaywallError(error: Throwable)
}
