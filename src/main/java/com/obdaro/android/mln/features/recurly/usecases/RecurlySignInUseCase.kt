/*
 * Validates sign-in input on the IO dispatcher, then passes it to the repository. The caller's
 * parameters are stored first. This lets onError, which is given to the mapper as a function
 * reference, map repository errors to AuthenticationError and forward them to the caller.
 */
package com.obdaro.android.mln.features.recurly.usecases

import androidx.core.util.PatternsCompat

import com.obdaro.android.mln.features.recurly.repository.RecurlyRepository
import com.obdaro.android.mln.features.recurly.repository.model.RepositoryAuthError
import com.obdaro.android.mln.features.recurly.usecases.mapper.RecurlySignInUseCaseMapper
import com.obdaro.android.mln.features.recurly.usecases.model.AuthenticationError
import com.obdaro.paywall.support.recurly.RecurlyService
import com.lanratra.viewexamples.features.recurly.usecases.model.SignInParameters

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RecurlySignInUseCase @Inject constructor(
    private val repository: RecurlyRepository
) {
    /**
     * Assigned at the start of each invoke and read by onError, so it must be set before the
     * repository call.
     */
    private lateinit var requestParameters: SignInParameters

    suspend operator fun invoke(
        service: RecurlyService,
        params: SignInParameters
    ) = withContext(Dispatchers.IO) {
        requestParameters = params
        // Checks run in order, so an empty email and an empty password together report only
        // EMPTY_EMAIL_ERROR. Any failed check returns before the repository is called.
        checkParams(params)?.let {
            return@withContext params.onError(it)
        }
        repository.signIn(service, getRepositoryParams())
    }

    private fun getRepositoryParams() =
        RecurlySignInUseCaseMapper.mapSignInParametersToRepositorySignInParameters(requestParameters, ::onError)

    internal fun onError(error: RepositoryAuthError) {
        val authenticationError =
            RecurlySignInUseCaseMapper.mapRepositoryAuthErrorToAuthenticationError(error)
        requestParameters.onError(authenticationError)
    }

    private fun checkParams(params: SignInParameters) =
        when {
            params.email.isEmpty() -> AuthenticationError.EMPTY_EMAIL_ERROR
            params.password.isEmpty() -> AuthenticationError.EMPTY_PASSWORD_ERROR
            // The format is checked only after both fields are known to be non-empty.
            !isValidEmail(params.email) -> AuthenticationError.INVALID_EMAIL_ERROR
            else -> null
        }

    private fun isValidEmail(email: String) =
        PatternsCompat.EMAIL_ADDRESS.matcher(email).matches()
}
