/*
 * Hilt module that binds AnalyticsRepository to the FirebaseAnalyticsRepository object for the
 * whole app.
 */
package com.obdaro.android.mln.analytics.di

import com.obdaro.android.mln.analytics.repository.AnalyticsRepository
import com.obdaro.android.mln.analytics.repository.impl.FirebaseAnalyticsRepository
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Hilt bindings of the analytics layer: events go to Firebase Analytics.
 */
@Module
@InstallIn(SingletonComponent::class)
object AnalyticsModule {

    /**
     * Singleton scope gives one binding per SingletonComponent; the value is an object instance,
     * not constructed here.
     */
    @Provides
    @Singleton
    fun provideAnalyticsRepository(): AnalyticsRepository = FirebaseAnalyticsRepository
}
