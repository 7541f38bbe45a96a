/*
 * Builds the app's theme tint during splash and keeps view-model cleanup in onCleared, which
 * unsubscribes loadingSubscriptions when the view model is discarded.
 */
package com.obdaro.android.mln.features.splash.viewmodel

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import com.obdaro.android.mln.BuildConfig
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.Persistence
import com.obdaro.android.mln.application.loading.AppThemeParser
import com.obdaro.mlndata.content.SettingRetriever
import com.ixrotor.android.mln.views.utils.AppThemeTinter
import javax.inject.Inject
import rx.subscriptions.CompositeSubscription

class SplashViewModel @Inject constructor() : ViewModel() {

    private var loadingSubscriptions: CompositeSubscription? = null

    override fun onCleared() {
        super.onCleared()
        loadingSubscriptions?.unsubscribe()
    }

    /**
     * Collects every input first: the build's inversion flag, two debug overrides read from shared
     * preferences and the default tint color resource. AppThemeParser.fromSettings decides how
     * these combine with the settings, and the result is stored on the application instance.
     */
    fun setLocalAppTint(context: Context, settings: SettingRetriever) {
        val sp = MobileLocalNews.getSharedPreferences(
            context
        )
        val invertColor = BuildConfig.APP_TINT_INVERTED
        val invertColorOverride = Persistence.getDebugTintOverride(sp)
        val hardcodedOverride = Persistence.getDebugColorOverride(sp)
        val defaultColor = ContextCompat.getColor(context, R.color.color_tint)

        val appThemeTint: AppThemeTinter = AppThemeParser.fromSettings(
            settings,
            defaultColor,
            hardcodedOverride,
            invertColor,
            invertColorOverride
        )
        MobileLocalNews.getInstance(context).appThemeTint = appThemeTint
    }
}
