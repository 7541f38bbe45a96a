/*
 * Converts sign-in data between the use-case and repository layers. The parameter mapper keeps the
 * email, password and success callback but swaps in a caller-supplied error callback typed for
 * repository errors, which a caller can pair with the error mapper to report use-case errors.
 */
package com.obdaro.android.mln.features.recurly.usecases.mapper

import com.obdaro.android.mln.features.recurly.repository.model.RepositoryAuthError
import com.obdaro.android.mln.features.recurly.repository.model.RepositorySignInParameters
import com.obdaro.android.mln.features.recurly.usecases.model.AuthenticationError
import com.lanratra.viewexamples.features.recurly.usecases.model.SignInParameters

internal object RecurlySignInUseCaseMapper {
	fun mapSignInParametersToRepositorySignInParameters(
		params: SignInParameters,
		onError: (RepositoryAuthError) -> Unit
	): RepositorySignInParameters {
		return RepositorySignInParameters(
			email = params.email,
			password = params.password,
			onSuccess = params.onSuccess,
			onError = onError
		)
	}

	fun mapRepositoryAuthErrorToAuthenticationError(repositoryAuthError: RepositoryAuthError): AuthenticationError {
		// The when has no else branch, so a new RepositoryAuthError value stops compilation until
		// it is mapped here.
		return when (repositoryAuthError) {
			RepositoryAuthError.INVALID_CREDENTIALS_ERROR ->
				AuthenticationError.INVALID_CREDENTIALS_ERROR
			RepositoryAuthError.INACTIVE_SUBSCRIBER_ERROR ->
				AuthenticationError.SUBSCRIPTION_EXPIRED_ERROR
		}
	}
}
