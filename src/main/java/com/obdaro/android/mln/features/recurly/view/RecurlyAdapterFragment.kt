/*
 * Hosts a Compose login screen in a Fragment and connects its view model to the hosting activity.
 * In onViewCreated, the fragment passes the view model the auth service taken from the activity,
 * which must implement BasicAuthLoginFragment.Host. It then registers three callbacks: close
 * finishes the activity, a successful login sets RESULT_OK and then finishes, and reset password
 * either opens a valid URL through ACTION_VIEW or shows a snackbar error. The snackbar manager is
 * created only in onViewCreated, so the reset-password callback depends on that having run first.
 */
package com.obdaro.android.mln.features.recurly.view

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.articles.paywall.logins.BasicAuthLoginFragment
import com.obdaro.android.mln.features.recurly.viewmodel.RecurlyViewModel
import com.obdaro.paywall.support.recurly.RecurlyService
import com.google.android.material.snackbar.Snackbar
import com.ixrotor.android.mln.views.utils.SnackbarManager
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(Fragment::class)
class RecurlyAdapterFragment : Hilt_RecurlyAdapterFragment() {
    private val viewModel: RecurlyViewModel by viewModels()
    private lateinit var snackBarManager: SnackbarManager

    /**
     * Throws IllegalStateException when the fragment is detached (activity is null) or the
     * activity does not implement Host.
     */
    private val paywallHost: BasicAuthLoginFragment.Host
        get() = activity as? BasicAuthLoginFragment.Host ?: throw IllegalStateException(
            "Unable to get paywall host : " +
                    "$activity is not ${BasicAuthLoginFragment.Host::class.java.simpleName}"
        )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = ComposeView(requireContext()).apply {
        setContent {
            // Disposes the composition when the view tree's lifecycle owner is destroyed, which
            // ties it to the fragment's view lifecycle.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            RecurlyLoginScreen()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast throws ClassCastException if the host supplies an auth service that is not a
        // RecurlyService.
        viewModel.updateAuthService(paywallHost.getBasicAuthService() as RecurlyService)
        viewModel.setListeners(::onClose, ::onLoginFinished, ::onResetPasswordClicked)

        // The snackbar starts with empty text and is tinted with the theme's dark color; it backs
        // snackBarManager, which onResetPasswordClicked uses.
        Snackbar.make(requireView(), "", Snackbar.LENGTH_SHORT).apply {
            setBackgroundTint(MobileLocalNews.getAppThemeTinter().darkColor)
            snackBarManager = SnackbarManager(this)
        }
    }

    private fun onClose() {
        activity?.finish()
    }

    private fun onResetPasswordClicked(url: String) {
        val isValidUrl = URLUtil.isValidUrl(url)
        // A string that fails URLUtil.isValidUrl shows R.string.invalid_url_error instead of
        // launching an intent.
        if (isValidUrl) {
            activity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } else {
            snackBarManager.show(R.string.invalid_url_error)
        }
    }

    private fun onLoginFinished(isSuccess: Boolean) {
        // A failed login sets no result and leaves the screen open so the user can retry.
        if (isSuccess) {
            activity?.run {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }
}
