package com.obdaro.android.mln.features.privacymanager

import android.app.Activity
import android.content.Context

import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.Persistence
import com.obdaro.android.mln.features.privacymanager.repository.PrivacyManagementProviderRepository
import com.obdaro.android.mln.utils.CustomCookieManager

/**
 * Holds an optional external consent provider; when useExternProvider is false every listener call
 * is a no-op, even if privacyProvider is set.
 */
class PrivacyManager(
    val useExternProvider: Boolean,
    val privacyProvider: PrivacyManagementProviderRepository?
) {
    /**
     * Applies the choice in two places, cookie state and the stored CCPA flag, so both must be
     * updated together to stay consistent.
     */
    fun updateTracking(context: Context, appCanTrack: Boolean) {
        CustomCookieManager.updateCookiesState(appCanTrack)
        Persistence.setCcpaCanTrack(
            MobileLocalNews.getSharedPreferences(context),
            context,
            appCanTrack
        )
    }

    /**
     * Registers a listener for OneTrust consent changes, if an external provider is used
     * @param activity to be the observer
     * @param onConsentChanged called with the new consent state whenever it changes
     */
    fun startChangeListener(
        activity: Activity,
        onConsentChanged: (consentAllowed: Boolean) -> Unit
    ) {
        // Checked before the null-safe call so a provider passed with the flag off is never
        // started.
        if (!useExternProvider) return
        privacyProvider?.startChangeListener(activity, onConsentChanged)
    }

    /**
     * Unregisters the OneTrust listener, if an external provider is used
     * @param activity To be removed as the observer of the OneTrust listener
     */
    fun stopChangeListener(activity: Activity) {
        if (!useExternProvider) return
        privacyProvider?.stopChangeListener(activity)
    }
}
