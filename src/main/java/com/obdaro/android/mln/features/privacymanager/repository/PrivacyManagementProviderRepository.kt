/*
 * Contract for a consent provider: init takes a config that each implementation narrows to its own
 * type, then screens can be shown and consent-change listeners started and stopped per activity.
 */
package com.obdaro.android.mln.features.privacymanager.repository

import android.app.Activity
import android.content.Context

import androidx.appcompat.app.AppCompatActivity

import com.obdaro.android.mln.features.privacymanager.repository.model.PrivacyManagerConfig

interface PrivacyManagementProviderRepository {

    fun init(context: Context, params: PrivacyManagerConfig)

    fun showOnBoardingScreen(activity: AppCompatActivity, onSkip: () -> Unit)

    fun showSettingsScreen(activity: AppCompatActivity)

    fun startChangeListener(activity: Activity, onConsentChanged: (consentAllowed: Boolean) -> Unit)

    fun stopChangeListener(activity: Activity)
}
