package com.obdaro.android.mln.utils

import android.content.Context
import android.webkit.CookieManager
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.Persistence
import timber.log.Timber

/**
 * Class for CCPA cookies compliance editing
 */
object CustomCookieManager {

    /**
     * Sets cookies state based on enabled or disabled tracking on Cookie Manager object
     * @param isTrackingEnabled is tracking enabled
     * @return always true
     */
    fun updateCookiesState(isTrackingEnabled: Boolean): Boolean {
        Timber.d("$kClassTag: tracking enabled $isTrackingEnabled")
        // CookieManager.getInstance() is process-wide, so this switches cookie acceptance for
        // every WebView in the app.
        CookieManager.getInstance().run {
            return if (isTrackingEnabled) {
                setAcceptCookie(true)
                true
            } else {
                setAcceptCookie(false)
                true
            }
        }
    }

    /**
     * Loads stored cookies state from Shared Preferences and then sets it
     */
    fun loadCookiesState(context: Context) {
        // The stored CCPA choice is read on each call, so calling this again reapplies the current
        // preference.
        val isTrackingEnabled = Persistence.getCcpaCanTrack(MobileLocalNews.getSharedPreferences(context), context)
        updateCookiesState(isTrackingEnabled)
    }

    /**
     * The log tag is the Class object, so messages print its toString() form, not the simple name.
     */
    private val kClassTag = CustomCookieManager::class.java
}
