/*
 * Shows an app open ad once the activity is created. It takes any filled app open response from
 * the ad module and, if the activity is not ending and is in portrait, adds an AppOpenAdFragment
 * over the content. The fragment reads the ad back through the appOpenAd property.
 */
package com.obdaro.android.mln.application

import android.content.res.Configuration
import android.os.Bundle

import androidx.fragment.app.commit

import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.views.appopen.AppOpenAdFragment

import timber.log.Timber

/**
 * A base activity that shows an "App Open" ad when one was filled
 *
 */
abstract class AppOpenEnabledActivity : AdEnabledActivity(), AppOpenAdFragment.AppOpenAdHost {

    companion object {
        private val APP_OPEN_AD_TAG = AppOpenEnabledActivity::class.java.canonicalName
    }

    private var openAd: AdResponse.AppOpen? = null

    override val appOpenAd: AdResponse.AppOpen?
        get() = openAd

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returns before consumeAppOpen is called, so an ending activity never takes the response.
        if (isFinishing || isExpiring()) {
            Timber.d("Ignoring app open configuration for activity that is ending")
           return
        }
        MobileLocalNews.getAdModule().consumeAppOpen().let { open ->
            if (null == open) {
                Timber.d("Skipping display of App Open ad that had no fill")
                return
            }
            if (resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT) {
                Timber.d("Skipping display of App Open ad while not in portrait (video?)")
                return
            }
            // Set before the commit so the fragment finds it through appOpenAd.
            openAd = open
            supportFragmentManager.commit {
                // Added over android.R.id.content under a fixed tag.
                add(android.R.id.content, AppOpenAdFragment(), APP_OPEN_AD_TAG)
            }
        }
    }
}
