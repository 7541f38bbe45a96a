/*
 * Wraps the OneTrust headless SDK behind the provider interface. init stores the config and starts
 * the SDK, and the callback only logs whether that succeeded. The stored SDK and config are then
 * read by the settings screen and by the broadcast receiver, which turns an OTConsentUpdated
 * broadcast into a boolean for the caller's callback. Only one receiver reference is held at a
 * time, so each start must be paired with a stop on the same activity.
 */
package com.obdaro.android.mln.features.privacymanager.repository.onetrust

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.appcompat.app.AppCompatActivity

import com.obdaro.android.mln.features.privacymanager.repository.PrivacyManagementProviderRepository
import com.obdaro.android.mln.features.privacymanager.repository.model.PrivacyManagerConfig
import com.obdaro.android.mln.features.privacymanager.repository.onetrust.model.OneTrustConfig
import com.onetrust.otpublishers.headless.Public.OTCallback
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.onetrust.otpublishers.headless.Public.Response.OTResponse

import javax.inject.Inject

import timber.log.Timber

class OneTrustRepository @Inject constructor() : PrivacyManagementProviderRepository {
    private lateinit var oneTrustSDK: OTPublishersHeadlessSDK
    private lateinit var params: OneTrustConfig

    override fun init(
        context: Context,
        params: PrivacyManagerConfig
    ) {
        // Any config other than OneTrustConfig makes this cast throw ClassCastException.
        params as OneTrustConfig
        this.params = params
        oneTrustSDK = OTPublishersHeadlessSDK(context)
        oneTrustSDK.startSDK(
            params.domainURL,
            params.domainId,
            params.languageCode,
            params.sdkParams,
            object : OTCallback {
                override fun onSuccess(otSuccessResponse: OTResponse) {
                    Timber.d("OneTrust: connection successful")
                }

                override fun onFailure(otErrorResponse: OTResponse) {
                    Timber.e(otErrorResponse.toString())
                }
            })
    }

    /**
     * Assigned by createBroadcasterReceiver; stopChangeListener before any start throws
     * UninitializedPropertyAccessException, and a second start overwrites the first receiver's
     * reference.
     */
    lateinit var otConsentUpdatedBroadCastReceiver: BroadcastReceiver
    override fun startChangeListener(
        activity: Activity,
        onConsentChanged: (consentAllowed: Boolean) -> Unit,
    ) {

        createBroadcasterReceiver(onConsentChanged)
        activity.registerReceiver(
            otConsentUpdatedBroadCastReceiver,
            IntentFilter("OTConsentUpdated")
        )
    }

    override fun stopChangeListener(activity: Activity) {
        activity.unregisterReceiver(otConsentUpdatedBroadCastReceiver)
    }

    fun createBroadcasterReceiver(onConsentChanged: (consentAllowed: Boolean) -> Unit): BroadcastReceiver {
        otConsentUpdatedBroadCastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // The status is queried from the SDK for the configured category when the
                // broadcast arrives, not read from the intent, so any value other than 1 reports
                // false.
                val consentStatus: Int = oneTrustSDK.getConsentStatusForGroupId(params.categoryId)
                // A status of 1 means consent was given for the category
                onConsentChanged( consentStatus == 1 )
                Timber.d("OneTrust: onReceive: $consentStatus ")
            }
        }
        return otConsentUpdatedBroadCastReceiver
    }

    override fun showOnBoardingScreen(activity: AppCompatActivity, onSkip: () -> Unit) {
        // Builds a separate SDK instance from the activity instead of using oneTrustSDK, so this
        // path does not read state stored by init; onSkip runs only when no banner is due.
        val oneTrustSdk = OTPublishersHeadlessSDK(activity)
        if (oneTrustSdk.shouldShowBanner()) {
            oneTrustSdk.showBannerUI(activity)
        } else {
            onSkip()
        }
    }

    override fun showSettingsScreen(activity: AppCompatActivity) {
        // Needs init to have run first, or reading the lateinit oneTrustSDK throws.
        oneTrustSDK.showPreferenceCenterUI(activity)
    }
}
