/*
 * The two failures the repository's sign-in passes to its error callback.
 */
package com.obdaro.android.mln.features.recurly.repository.model

enum class RepositoryAuthError {
    INVALID_CREDENTIALS_ERROR,
    INACTIVE_SUBSCRIBER_ERROR
}
