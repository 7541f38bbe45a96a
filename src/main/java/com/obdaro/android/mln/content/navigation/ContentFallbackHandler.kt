package com.obdaro.android.mln.content.navigation

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import timber.log.Timber

object ContentFallbackHandler {
    private const val EXTRA_FALLBACK_URL = "ContentFallbackHandler.EXTRA_FALLBACK_URL"

    /**
     * Add a fallback url. When launching, if there is no "handler" for the given type of content
     * request then launch an activity showing the content in the provided fallback url.
     */
    @JvmStatic
    fun addFallback(intent: Intent, url: String?): Intent =
        intent.putExtra(EXTRA_FALLBACK_URL, url)

    /**
     * Always finishes the activity, whether or not a fallback url was attached, so the
     * missing-content screen never stays open.
     */
    @JvmStatic
    fun handleMissingContent(activity: Activity) {
        val intent = activity.intent
        val fallbackUrl = intent.getStringExtra(EXTRA_FALLBACK_URL)
        // With no fallback url, nothing is shown and the activity simply closes.
        if (fallbackUrl != null) {
            Timber.v("Showing missing content via url %s", fallbackUrl)
            val themeTinter = MobileLocalNews.getAppThemeTinter()
            // Zero start animations let the custom tab appear without a transition over the
            // closing activity.
            CustomTabsIntent.Builder()
                .addDefaultShareMenuItem()
                .enableUrlBarHiding()
                .setToolbarColor(themeTinter.toolbarColor)
                .setSecondaryToolbarColor(themeTinter.statusColor)
                .setShowTitle(false)
                .setStartAnimations(activity, 0, 0)
                .setExitAnimations(activity, 0, R.anim.activity_slide_out)
                .build().launchUrl(activity, Uri.parse(fallbackUrl))
        }
        activity.finish()
    }
}
