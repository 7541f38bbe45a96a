/*
 * Starts sign-in from a paywall prompt. It reads the current session's paywall authentication
 * service and gets a link only when that service is a ReaderAppPaywall flagged isReaderApp with an
 * external link. A non-empty link is opened with an ACTION_VIEW intent. With no link, or when no
 * activity can open it, PaywallLoginActivity is started instead.
 */
package com.obdaro.android.mln.readerapp.navigator

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.obdaro.android.mln.articles.paywall.view.PaywallLoginActivity
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.paywall.readerapp.ReaderAppPaywall
import timber.log.Timber

/**
 * Where "sign in" on a paywall prompt leads: the publisher's reader app when the paywall's service
 * is one (it signs the user in there), otherwise the app's own paywall login.
 */
object ReaderAppNavigator {

    @JvmStatic
    fun navigateToReaderApp(context: Context) {
        // The paywall may be null, and the safe calls that follow turn any missing piece into a
        // null link.
        val service = MLNSession.getExistingInstance(context).paywall?.authenticationService
        val link = (service as? ReaderAppPaywall)
            ?.takeIf { it.isReaderApp }
            ?.readerAppConfig?.externalLink
        if (!link.isNullOrEmpty()) {
            try {
                // FLAG_ACTIVITY_NEW_TASK lets the link start from a context that is not an
                // activity.
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                // Returning here skips the login fallback; an ActivityNotFoundException falls
                // through to it.
                return
            } catch (e: ActivityNotFoundException) {
                Timber.w(e, "Nothing opens the reader app link %s", link)
            }
        }
        context.startActivity(PaywallLoginActivity.newIntent(context))
    }
}
