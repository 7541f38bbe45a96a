/*
 * Credentials plus the success and error callbacks that the repository's sign-in invokes.
 */
package com.obdaro.android.mln.features.recurly.repository.model

data class RepositorySignInParameters(
    val email: String,
    val password: String,
    val onSuccess: () -> Unit,
    val onError: (RepositoryAuthError) -> Unit
)
