/*
 * Hilt module binding PrivacyManagementProviderRepository to OneTrustRepository in the singleton
 * component, so every injection point shares one instance; PrivacyManagerFactory constructs its
 * own instance directly instead.
 */
package com.obdaro.android.mln.features.privacymanager.di

import com.obdaro.android.mln.features.privacymanager.repository.PrivacyManagementProviderRepository
import com.obdaro.android.mln.features.privacymanager.repository.onetrust.OneTrustRepository

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object PrivacyManagerModule {

    @Provides
    @Singleton
    fun providesPrivacyManagementProvider(): PrivacyManagementProviderRepository {
        return OneTrustRepository()
    }

}
