/*
 * Holds the settings for the OneTrust privacy SDK as a PrivacyManagerConfig. The language defaults
 * to "en", and the SDK parameters may stay null.
 */
package com.obdaro.android.mln.features.privacymanager.repository.onetrust.model

import com.obdaro.android.mln.features.privacymanager.repository.model.PrivacyManagerConfig
import com.onetrust.otpublishers.headless.Public.DataModel.OTSdkParams

data class OneTrustConfig(
    val domainURL: String,
    val domainId: String,
    val languageCode: String = "en",
    val categoryId: String,
    val settingsLabel: String?,
    val sdkParams: OTSdkParams? = null
) : PrivacyManagerConfig
