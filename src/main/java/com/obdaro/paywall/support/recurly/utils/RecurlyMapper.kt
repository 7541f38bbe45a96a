/*
 * Turns a token result into a RecurlyUser stamped with the clock's current millis, and builds the
 * three PaywallAuthorization outcomes through PaywallAuthData's builder. Only the authorized
 * outcome carries a user; the unauthorized and error outcomes carry an absent Optional, each with
 * its own fixed message constant.
 */
package com.obdaro.paywall.support.recurly.utils

import com.obdaro.paywall.PaywallAuthorization
import com.obdaro.paywall.internal.PaywallAuthData
import com.obdaro.paywall.support.recurly.model.RecurlyAuthResult
import com.google.common.base.Optional
import org.threeten.bp.Clock

object RecurlyMapper {
    const val kInvalidCredentialsMessage = "AUTHENTICATION FAILED"
    const val kDontHasAccessMessage = "NO ACCESS"
    const val kHasAccessMessage = "OK"

    /**
     * Only the token is copied; has_access is ignored here, so the caller must pick the authorized
     * or unauthorized status itself.
     */
    fun mapRecurlyResultToUser(result: RecurlyAuthResult, clock: Clock): RecurlyUser {
        return RecurlyUser(result.token, clock.millis())
    }

    fun getPaywallAuthorizedStatus(user: RecurlyUser): PaywallAuthorization {
        return PaywallAuthData.newBuilder()
            .message(kHasAccessMessage)
            .userOptional(Optional.of(user))
            .status(PaywallAuthorization.Status.AUTHORIZED)
            .build()
    }

    fun getPaywallUnauthorizedStatus(): PaywallAuthorization {
        return PaywallAuthData.newBuilder()
            .message(kDontHasAccessMessage)
            .userOptional(Optional.absent())
            .status(PaywallAuthorization.Status.UNAUTHORIZED)
            .build()
    }

    fun getPaywallLoginErrorStatus(): PaywallAuthorization {
        return PaywallAuthData.newBuilder()
            .message(kInvalidCredentialsMessage)
            .userOptional(Optional.absent())
            .status(PaywallAuthorization.Status.ERROR)
            .build()
    }
}
