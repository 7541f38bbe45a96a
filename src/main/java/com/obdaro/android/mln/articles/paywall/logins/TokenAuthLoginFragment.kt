/*
 * Shows a WebView sign-in page and turns the final redirect into a paywall authorization for the
 * hosting activity. onCreateView inflates and configures the WebView, then onActivityCreated gets
 * the TokenAuthenticationService from the activity, installs a RedirectClient and loads the
 * authenticate URL. When a navigation targets the service's redirect host, processAuthUrl runs the
 * service's response processing on an IO thread. The result or error is then delivered to the Host
 * on the main thread. Only the latest processing subscription is kept, and it is cancelled in
 * onDestroy.
 */
package com.obdaro.android.mln.articles.paywall.logins

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.obdaro.android.mln.R
import com.obdaro.paywall.auth.TokenAuthenticationService
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class TokenAuthLoginFragment : Fragment() {

    private lateinit var authService: TokenAuthenticationService
    private lateinit var webview: WebView

    /**
     * Holds the in-flight redirect processing; replaced on each redirect and unsubscribed in
     * onDestroy.
     */
    private var authSub: Subscription? = null


    companion object {
        @JvmStatic
        fun newInstance(): TokenAuthLoginFragment {
            return TokenAuthLoginFragment().apply {
                arguments = Bundle()
            }
        }
    }

    /**
     * Evaluated on every access, so it throws if the fragment is detached (activity null) or the
     * activity does not implement Host.
     */
    private val paywallHost: Host
        get() = (activity as? Host
            ?: throw IllegalStateException("Unable to get paywall host : $activity is not ${Host::class.java.simpleName}"
            ))


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_token_auth_login, container, false)
            .also { view ->
                webview = view.findViewById<View>(R.id.paywall_login_webview) as? WebView
                    ?: throw IllegalStateException(
                        "Unable to find view with id " + view.resources.getResourceEntryName(
                            R.id.paywall_login_webview
                        ) + " and type WebView"
                    )

                configureWebView(webview)
            }
    }

    /**
     * Relies on onCreateView having set the lateinit webview; authService assigned here is later
     * read by processAuthUrl.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        authService = paywallHost.tokenAuthService

        val redirectHost = authService.redirectHost
        // Only navigations whose host equals redirectHost reach processAuthUrl; all others load
        // normally in the WebView.
        val client: WebViewClient = RedirectClient(redirectHost) {
            processAuthUrl(it)
        }

        webview.webViewClient = client


        webview.loadUrl(authService.authenticateUrl)
    }

    override fun onResume() {
        super.onResume()
        webview.onResume()
    }

    override fun onPause() {
        super.onPause()
        webview.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling first keeps host callbacks from firing after the fragment is destroyed.
        authSub?.unsubscribe()
        webview.destroy()
    }

    private fun configureWebView(webview: WebView) {
        webview.settings.run {
            javaScriptEnabled = true
            // JavaScript is on for the sign-in page, while HTTP content inside an HTTPS page is
            // always blocked.
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        webview.run {
            scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
            isHorizontalScrollBarEnabled = false
            isVerticalScrollBarEnabled = false
        }

    }

    private fun processAuthUrl(url: String) {
        // Drops any earlier processing so only the most recent redirect's result reaches the host.
        authSub?.unsubscribe()
        // defer delays the processResponseForAuthorization call until subscription, so it runs on
        // the IO scheduler and not on the UI thread.
        authSub = Observable
            .defer { Observable.just(authService.processResponseForAuthorization(url)) }
            .subscribeOn(Schedulers.io())
            .toSingle()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    paywallHost.onPaywallAuthorization(it)
                },
                {
                    paywallHost.onPaywallError(it)
                }
            )
    }

    class RedirectClient constructor (
        val targetHost: String,
        val onTarget: (redirectedUrl: String) -> Unit
    ) : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            val redirectedHost: String? = url.toHttpUrlOrNull()?.host
            return if (targetHost == redirectedHost) {
                onTarget(url)
                return true
            } else {
                false
            }
        }
    }

    /**
     * The hosting activity must implement this to supply the service and receive authorization or
     * error callbacks.
     */
    interface Host : PaywallHost {
        val tokenAuthService: TokenAuthenticationService
    }
}
