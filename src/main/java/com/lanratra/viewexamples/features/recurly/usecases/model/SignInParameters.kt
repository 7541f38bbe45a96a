/*
 * Carries the email and password for a sign-in, plus callbacks for success and for an
 * AuthenticationError failure.
 */
package com.lanratra.viewexamples.features.recurly.usecases.model

import com.obdaro.android.mln.features.recurly.usecases.model.AuthenticationError

data class SignInParameters(
    val email: String,
    val password: String,
    val onSuccess: () -> Unit,
    val onError: (AuthenticationError) -> Unit
)
