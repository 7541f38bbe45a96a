/*
 * Builds the PrivacyManager the app uses, choosing between a OneTrust-backed provider and no
 * external provider from the content warden's settings. When a provider is configured and not
 * forced off, a new OneTrustRepository is started with values from the warden's provider data and
 * then handed to the manager.
 */
package com.obdaro.android.mln.features.privacymanager

import android.content.Context

import com.obdaro.android.mln.features.privacymanager.repository.PrivacyManagementProviderRepository
import com.obdaro.android.mln.features.privacymanager.repository.onetrust.OneTrustRepository
import com.obdaro.android.mln.features.privacymanager.repository.onetrust.model.OneTrustConfig
import com.obdaro.mlndata.content.warden.ContentWarden

object PrivacyManagerFactory {

    fun init(
        context: Context,
        contentWarden: ContentWarden,
        forcePrivacyManagerDisabling: Boolean = false,
    ): PrivacyManager {
        // Both conditions must hold: passing forcePrivacyManagerDisabling = true yields the
        // provider-less manager even when the warden has provider data.
        if (contentWarden.hasPrivacyManagementProvider() && !forcePrivacyManagerDisabling) {
            val oneTrustRepo: PrivacyManagementProviderRepository = OneTrustRepository()
            val privacyParams = contentWarden.privacyManagementProviderData
            oneTrustRepo.init(
                context = context,
                params = OneTrustConfig(
                    domainURL = privacyParams.storageLocation,
                    domainId = privacyParams.domainIdentifier,
                    categoryId = privacyParams.categoryId,
                    settingsLabel = privacyParams.settingsLabel
                )
            )
            return PrivacyManager(useExternProvider = true, privacyProvider = oneTrustRepo)
        }
        return PrivacyManager(useExternProvider = false, privacyProvider = null)
    }
}
