/*
 * Signs a paywall user in through remote login and permissions endpoints over OkHttp, and keeps
 * the signed-in user in a file-backed user store. authorize sends the credentials through signIn,
 * turns a failed or access-less result into a RecurlyMapper status, and otherwise saves the mapped
 * user. getAuthorizedUser reads that user back, passing the clock and the configured validity
 * days. On construction, a stored active user has its token checked on a background IO coroutine,
 * and the user is logged out when the check yields null. Both network calls block the calling
 * thread.
 */
package com.obdaro.paywall.support.recurly

import com.obdaro.paywall.AuthenticationService
import com.obdaro.paywall.PaywallAuthorization
import com.obdaro.paywall.PaywallUser
import com.obdaro.paywall.auth.BasicAuthenticationService
import com.obdaro.paywall.internal.UserStore
import com.obdaro.paywall.internal.Utils
import com.obdaro.paywall.support.recurly.model.RecurlyAuthResult
import com.obdaro.paywall.support.recurly.model.RecurlyTokenAuthResult
import com.obdaro.paywall.support.recurly.utils.RecurlyMapper
import com.obdaro.paywall.support.recurly.utils.RecurlyUser
import com.obdaro.paywall.support.recurly.utils.RecurlyUserStorage
import com.google.common.base.Optional
import com.google.gson.JsonObject
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.threeten.bp.Clock

class RecurlyService(
        val configData: RecurlyConfigData,
        storage: File?,
        private val clock: Clock,
        private val network: OkHttpClient
):
        BasicAuthenticationService {

    private var userStore: UserStore = RecurlyUserStorage(storage)

    init {
        //check local user for logout if necessary
        userStore.getActiveUser(clock, configData.loginValidDurationDays)
                .takeIf { it.isPresent }
                ?.let {
                    // GlobalScope lets the check outlive construction, so the constructor returns
                    // first, and getAuthorizedUser can still return the saved user until logout
                    // runs.
                    GlobalScope.launch(Dispatchers.IO) {
                        // If the store returns a user that is not a RecurlyUser, this cast throws
                        // inside the launched coroutine.
                        checkSavedUser(it.get() as RecurlyUser)
                    }
                }
    }

    private suspend fun checkSavedUser(activeUser: RecurlyUser) = coroutineScope {
         launch {
             // Null stands for a non-200 code, an exception or a parse failure alike, so any of
             // them clears the stored user.
             if (checkTokeValidation(activeUser.token) == null) logout()
        }
    }

    override fun getType(): AuthenticationService.ProcessType {
        return AuthenticationService.ProcessType.RECURLY
    }

    override fun getAuthorizedUser(): Optional<PaywallUser> {
        val activeUser =
            userStore.getActiveUser(clock, configData.loginValidDurationDays)
        return activeUser
    }

    override fun logout() {
        userStore.removeUser()
    }

    /**
     * Returns one of three outcomes: a login error when signIn gives null, unauthorized when the
     * account lacks access, or authorized with the newly stored user.
     */
    override fun authorize(username: String, password: String): PaywallAuthorization {
        val result = signIn(username, password)
            ?: return RecurlyMapper.getPaywallLoginErrorStatus()
        // A user without access is never stored, so any earlier stored user stays in place.
        if (!result.has_access) return RecurlyMapper.getPaywallUnauthorizedStatus()
        val user = RecurlyMapper.mapRecurlyResultToUser(result, clock)
        // The user is saved before returning, so a later getAuthorizedUser call sees it.
        userStore.setActiveUser(user)
        return RecurlyMapper.getPaywallAuthorizedStatus(user)
    }

    /**
     * Posts the email and password as a JSON body with the configured headers, and parses only a
     * 200 reply.
     */
    private fun signIn(email: String, password: String): RecurlyAuthResult? {
        val loginUrl = configData.loginUrl
        val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()
        try {
            val jsonObject = JsonObject()
                .apply {
                    addProperty("email", email)
                    addProperty("password", password)
                }
            val postBody = jsonObject.toString()
            val body = postBody.toRequestBody(JSON)
            val request: Request = Request.Builder()
                .url(loginUrl)
                .addHeader("accept", "application/json")
                .addHeader("Referer", configData.referer)
                .addHeader("X-FJ-API-KEY", configData.apiKey)
                .addHeader("Content-Type", "application/json")
                .post(body)
                .build()
            val response: Response = network.newCall(request).execute()
            // Any other status code falls through to the null return.
            when (response.code) {
                // A missing body makes the !! throw, which the catch below turns into null.
                200 -> return Utils.gson().fromJson(response.body!!.charStream(),
                    RecurlyAuthResult::class.java)
            }
        } catch (e: Exception) {
            // Exceptions are printed and swallowed, so callers only ever see null.
            e.printStackTrace()
        }

        return null
    }

    /**
     * Sends the token as a Bearer header to the permissions URL, and parses a 200 reply into a
     * token result; every other outcome returns null.
     */
    internal fun checkTokeValidation(token: String): RecurlyTokenAuthResult? {
        val loginValidateUrl = configData.permissionsUrl
        try {
            val request: Request = Request.Builder()
                .url(loginValidateUrl)
                .addHeader("accept", "application/json")
                .addHeader("Referer", configData.referer)
                .addHeader("Authorization", "Bearer $token")
                .addHeader("X-FJ-API-KEY", configData.apiKey)
                .addHeader("Content-Type", "application/json")
                .get()
                .build()
            val response: Response = network.newCall(request).execute()
            when (response.code) {
                200 -> return Utils.gson()
                    .fromJson(response.body!!.charStream(), RecurlyTokenAuthResult::class.java)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

}
