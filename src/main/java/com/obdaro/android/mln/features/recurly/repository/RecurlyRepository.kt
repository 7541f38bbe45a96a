/*
 * Signs a user in through a RecurlyService and reports the result only through the callbacks in
 * the parameters, never as a return value.
 */
package com.obdaro.android.mln.features.recurly.repository

import com.obdaro.android.mln.features.recurly.repository.model.RepositoryAuthError
import com.obdaro.android.mln.features.recurly.repository.model.RepositorySignInParameters
import com.obdaro.paywall.PaywallAuthorization
import com.obdaro.paywall.support.recurly.RecurlyService

import javax.inject.Inject

class RecurlyRepository @Inject constructor() {
    suspend fun signIn(
        service: RecurlyService,
        params: RepositorySignInParameters
    ) {
        // The !! throws if the authorization carries no status, and then neither callback runs.
        val authorizationResult: PaywallAuthorization.Status =
            service.authorize(params.email, params.password).status!!
        // UNAUTHORIZED is reported as an inactive subscriber and ERROR as bad credentials; any
        // other status calls no callback.
        when (authorizationResult) {
            PaywallAuthorization.Status.AUTHORIZED -> params.onSuccess()
            PaywallAuthorization.Status.UNAUTHORIZED -> params.onError(RepositoryAuthError.INACTIVE_SUBSCRIBER_ERROR)
            PaywallAuthorization.Status.ERROR -> params.onError(RepositoryAuthError.INVALID_CREDENTIALS_ERROR)
            else -> Unit
        }
    }
}
