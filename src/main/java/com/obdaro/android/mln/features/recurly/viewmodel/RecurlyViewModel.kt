/*
 * Holds the Compose state for an email and password sign-in screen and passes the entered values
 * to an injected sign-in use case. updateAuthService and setListeners must run before signIn or
 * any click handler, because the service and the callbacks are lateinit and reading them before
 * they are set throws. signIn sets the loading flag and launches the use case in viewModelScope.
 * On success the finish listener receives true. On failure onError resets the flags and marks the
 * field and message for the reported error. Typing in a field clears that field's error flag.
 */
package com.obdaro.android.mln.features.recurly.viewmodel

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.obdaro.android.mln.R
import com.obdaro.android.mln.features.recurly.usecases.RecurlySignInUseCase
import com.obdaro.android.mln.features.recurly.usecases.model.AuthenticationError
import com.obdaro.paywall.support.recurly.RecurlyService
import com.lanratra.viewexamples.features.recurly.usecases.model.SignInParameters

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import kotlinx.coroutines.launch

@HiltViewModel
class RecurlyViewModel @Inject constructor(
    private val signInUseCase: RecurlySignInUseCase
) : ViewModel() {

    private lateinit var authService: RecurlyService
    private lateinit var onCloseListener: () -> Unit

    internal lateinit var onFinishListener: (Boolean) -> Unit
    private lateinit var passwordRecoveryListener: (String) -> Unit

    val email = mutableStateOf("")
    val password = mutableStateOf("")
    val isEmailError = mutableStateOf(false)
    val isPasswordError = mutableStateOf(false)
    val isSubscriptionExpired = mutableStateOf(false)
    /**
     * Holds a string resource id and stays 0 until an error sets a message.
     */
    val errorMessage = mutableStateOf(0)
    val isScreenLoading = mutableStateOf(false)
    /**
     * Starts true, and only updateAuthService changes it, and only to false.
     */
    val isRecoverPasswordVisible = mutableStateOf(true)

    /**
     * Only onError clears the loading flag, so on success isScreenLoading stays true and control
     * passes to onFinishListener.
     */
    fun signIn() {
        isScreenLoading.value = true
        viewModelScope.launch {
            // The lambda with no arguments reports true to the finish listener, and the trailing
            // lambda receives an AuthenticationError and routes it to onError.
            signInUseCase(
                authService,
                SignInParameters(email.value, password.value,   { onFinishListener(true) }) {
                    onError(it)
                }
            )
        }
    }

    /**
     * Every error first clears loading and all three flags, so only the current error's flag stays
     * set. SUBSCRIPTION_EXPIRED_ERROR sets no errorMessage, so the previous resource id, or 0,
     * remains.
     */
    private fun onError(error: AuthenticationError) {
        isScreenLoading.value = false
        isEmailError.value = false
        isPasswordError.value = false
        isSubscriptionExpired.value = false

        when (error) {
            AuthenticationError.EMPTY_EMAIL_ERROR -> {
                isEmailError.value = true
                errorMessage.value = R.string.email_empty_error
            }

            AuthenticationError.EMPTY_PASSWORD_ERROR -> {
                isPasswordError.value = true
                errorMessage.value = R.string.password_empty_error
            }

            AuthenticationError.INVALID_EMAIL_ERROR -> {
                isEmailError.value = true
                errorMessage.value = R.string.email_invalid_error
            }

            AuthenticationError.INVALID_CREDENTIALS_ERROR -> {
                isPasswordError.value = true
                errorMessage.value = R.string.invalid_credentials_error
            }

            AuthenticationError.SUBSCRIPTION_EXPIRED_ERROR -> {
                isSubscriptionExpired.value = true
            }
        }
    }

    fun onEmailChange(email: String) {
        this.email.value = email
        this.isEmailError.value = false
    }

    fun onPasswordChange(password: String) {
        this.password.value = password
        this.isPasswordError.value = false
    }

    fun updateAuthService(service: RecurlyService) {
        authService = service
        // isNullOrEmpty treats a null URL and an empty URL alike, and either one hides the
        // recover-password option.
        if ( authService.configData.forgotPasswordUrl.isNullOrEmpty())
            isRecoverPasswordVisible.value = false
    }

    fun onResetPasswordClicked() {
        // The !! throws when forgotPasswordUrl is null, and updateAuthService hides this option in
        // that case.
        passwordRecoveryListener(authService.configData.forgotPasswordUrl!!)
    }

    fun onCloseButtonClicked() {
        onCloseListener()
    }

    /**
     * Must be called before signIn and the click handlers, because they invoke these lateinit
     * callbacks.
     */
    fun setListeners(
        onCloseListener: () -> Unit,
        onFinishListener: (Boolean) -> Unit,
        onResetPasswordListener: (String) -> Unit,
    ) {
        this.onCloseListener = onCloseListener
        this.onFinishListener = onFinishListener
        this.passwordRecoveryListener = onResetPasswordListener
    }
}
