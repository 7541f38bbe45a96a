/*
 * A fragment that starts an Auth0 web login as soon as it is created and parses the returned ID
 * token as a JWT. It then asks the host activity's authentication service, on an IO thread, to
 * authorize the token's subject, and handles the result on the main thread. The host activity must
 * implement Host. On success the activity gets RESULT_OK, the host is notified and the activity
 * finishes. An unauthorized status goes to onPaywallEntitlementError, a cancelled login just
 * finishes the activity, and other errors go to onPaywallError. The Rx subscription is kept so
 * that a new login or onDestroy cancels the previous one.
 */
package com.obdaro.android.mln.articles.paywall.logins

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.auth0.android.Auth0
import com.auth0.android.authentication.AuthenticationException
import com.auth0.android.callback.Callback
import com.auth0.android.jwt.JWT
import com.auth0.android.provider.WebAuthProvider
import com.auth0.android.result.Credentials
import com.obdaro.paywall.PaywallAuthorization
import com.obdaro.paywall.auth.Auth0AuthenticationService

import kotlin.jvm.JvmStatic

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class Auth0LoginFragment : Fragment() {

    /**
     * Contract the hosting activity must implement; onPaywallAuthorization and onPaywallError are
     * inherited from PaywallHost.
     */
    interface Host : PaywallHost {

        fun onPaywallEntitlementError(auth0Login: Auth0LoginFragment)

        val authService: Auth0AuthenticationService

    }

    /**
     * Assigned in onCreate before login runs, because authObs reads it.
     */
    private lateinit var account: Auth0

    private var subscription: Subscription? = null

    @Suppress("UnsafeCast")
    private val paywallHost : Host
        get() {
            // Resolved on every access, so it throws IllegalStateException when the fragment has
            // no activity or the activity doesn't implement Host.
            return activity as? Host
                ?: throw IllegalStateException(
                    "Unable to get paywall host : ${activity} is not ${Host::class.java.simpleName}")
        }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        account = Auth0("not_specified", "not_specified")
        login()
    }

    override fun onDestroy() {
        subscription?.unsubscribe()
        subscription = null
        super.onDestroy()
    }

    @Suppress("DEPRECATION")
    fun login() {
        subscription?.unsubscribe()
        // The authorizeSubject call runs on the IO scheduler, and only the final result and error
        // handlers run on the main thread.
        subscription = authObs()
                .map { result ->
                    JWT(result.idToken)
                }
                .observeOn(Schedulers.io())
                .map { jwt ->
                    paywallHost.authService.authorizeSubject(jwt.subject)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (result.status == PaywallAuthorization.Status.UNAUTHORIZED)  {
                        // The activity is left open, so the host decides how to respond to the
                        // missing entitlement.
                        paywallHost.onPaywallEntitlementError(this)
                    } else {
                        // The result is set before finish so that the caller receives RESULT_OK.
                        activity?.setResult(Activity.RESULT_OK)
                        paywallHost.onPaywallAuthorization(result)
                        activity?.finish()
                    }
                }, { e ->
                    if (e is AuthenticationException && e.isCanceled) {
                        // A user-cancelled login closes the screen without reporting an error.
                        activity?.finish()
                    } else {
                        paywallHost.onPaywallError(e)
                    }
                })
    }

    private fun authObs(): Observable<Credentials> {
        // Wraps the callback API: success emits one Credentials and completes, and failure emits
        // the AuthenticationException; subscribeOn starts the login on the main thread.
        return Observable.unsafeCreate<Credentials> { subscriber ->
            WebAuthProvider.login(account)
                    .withScheme("com.obdaro.android.mln.mln2a3d6d6cc4b5e77238c1fc1bb6cdd681")
                    .withScope("openid profile")
                    .withAudience("https://" + "not_specified/userinfo")
                    .withParameters(mapOf("prompt" to "login"))
                    .start(requireContext(), object : Callback<Credentials, AuthenticationException> {
                        override fun onSuccess(result: Credentials) {
                            subscriber.onNext(result)
                            subscriber.onCompleted()
                        }

                        override fun onFailure(error: AuthenticationException) {
                            subscriber.onError(error)
                        }
                    })
        }.subscribeOn(AndroidSchedulers.mainThread())
    }

    companion object {

        @JvmStatic
        fun newInstance(): Auth0LoginFragment {
            // The fragment gets an empty argument bundle.
            val fragment = Auth0LoginFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
