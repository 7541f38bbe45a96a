/*
 * Collects a username and password from the UI, turns them into a credential once both pass
 * validation, and sends that credential to a basic-authentication service. Each setter updates its
 * LiveData, the mediator in init revalidates the pair, and canSubmit tracks whether a credential
 * exists. login runs the service call on the IO dispatcher and publishes the result or the thrown
 * error on authResult. Set service before calling login.
 */
package com.obdaro.android.mln.articles.paywall.logins

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.obdaro.paywall.PaywallAuthorization
import com.obdaro.paywall.auth.BasicAuthenticationService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class BasicAuthViewModel : ViewModel() {
    /**
     * Must be assigned before login, which otherwise throws IllegalStateException.
     */
    var service: BasicAuthenticationService? = null

    private val _username = MutableLiveData<String>()
    private val _password = MutableLiveData<String>()
    private val _credential = MediatorLiveData<Credential>()
    private val _isRequesting = MutableLiveData<Boolean>()
    private val _authResult = MutableLiveData<AuthResponse>()

    data class Credential(val username: String, val password: String)
    sealed class AuthResponse {
        data class Error(val error: Throwable): AuthResponse()
        data class Result(val auth: PaywallAuthorization): AuthResponse()
    }

    init {
        // Both lambdas capture these, so a change to either field is validated against the other's
        // latest value.
        var userName: String? = null
        var password: String? = null
        _credential.value = null
        _credential.addSource(_username) {
            userName = it
            _credential.value = validate(userName, password)
        }
        _credential.addSource(_password) {
            password = it
            _credential.value = validate(userName, password)
        }
    }

    /**
     * False whenever validate returned null, including before any input.
     */
    val canSubmit: LiveData<Boolean> = _credential.map {
        it != null
    }

    val isRequesting: LiveData<Boolean> = _isRequesting

    val authResult: LiveData<AuthResponse> = _authResult

    fun setUser(username: String) {
        _username.value = username
    }

    fun setPassword(password: String) {
        _password.value = password
    }

    fun login() {
        // Without a valid credential, login returns without sending or publishing anything.
        val creds = _credential.value ?: return
        val service = service ?: throw IllegalStateException("Unable to attempt login without a login service")
        _isRequesting.value = true
        Timber.w("Authorizing with creds for ${creds.username}")
        viewModelScope.launch {
            val res = try {
                authorize(service, creds.username, creds.password)
            } catch (e: Throwable) {
                AuthResponse.Error(e)
            }
            // Only a Result with UNAUTHORIZED status clears the flag here; other results and
            // errors leave it true.
            if ((res as? AuthResponse.Result)?.auth?.status == PaywallAuthorization.Status.UNAUTHORIZED) {
                // if unauthorized, stop requesting
                _isRequesting.value = false
            }
            _authResult.value = res
        }
    }

    private fun validate(username: String?, password: String?): Credential? {
        // The username needs a non-whitespace character, but any non-empty password passes: "a"
        // with " " gives a Credential, while " " with "x" gives null.
        return if(username.isNullOrBlank() || password.isNullOrEmpty()) {
            null
        } else {
            Credential(username, password)
        }
    }

    /**
     * Exceptions from the service propagate to the catch in login.
     */
    private suspend fun authorize(service: BasicAuthenticationService, user: String, pass: String) = withContext(Dispatchers.IO) {
        val response = service.authorize(user, pass)
        AuthResponse.Result(response)
    }
}
