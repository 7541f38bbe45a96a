/*
 * Lists the failures that sign-in can report to callers.
 */
package com.obdaro.android.mln.features.recurly.usecases.model

enum class AuthenticationError {
	SUBSCRIPTION_EXPIRED_ERROR,
	EMPTY_EMAIL_ERROR,
	EMPTY_PASSWORD_ERROR,
	INVALID_EMAIL_ERROR,
	INVALID_CREDENTIALS_ERROR
}
