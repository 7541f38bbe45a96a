/*
 * Builds the ad module during app loading. The ad configuration comes from the AD_CONFIG_HOST
 * setting, or is an error configuration when there is no host or ads are disabled in advanced
 * settings. It is zipped with the loading start time. On the main thread, an AdManager is then
 * created with one factory per ad network, and a single LoadingResult is emitted that applies the
 * resulting AdModule to AppLoadingActivity.
 */
package com.obdaro.android.mln.application.loading

import android.content.Context
import com.obdaro.ads.config.AdConfiguration
import com.obdaro.ads.config.constants.HeaderNetworkType
import com.obdaro.ads.config.constants.NetworkType
import com.obdaro.android.mln.ads.headerbid.a9.A9HeaderNetwork
import com.obdaro.android.mln.ads.mediation.AdManager
import com.obdaro.android.mln.ads.mediation.facebook.FacebookAdNetwork
import com.obdaro.android.mln.ads.mediation.gam.GamAdNetwork
import com.obdaro.android.mln.ads.mediation.mln.MlnAdNetwork
import com.obdaro.android.mln.ads.mediation.nativo.NativoAdNetwork
import com.obdaro.android.mln.ads.mediation.taboola.TaboolaAdNetwork
import com.obdaro.android.mln.ads.mediation.vast.VastAdNetwork
import com.obdaro.android.mln.app.injection.AdModule
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.features.splash.views.AppLoadingActivity
import com.obdaro.android.mln.tester.AdvancedSettingsFragment
import com.obdaro.android.tools.data.PlayServicesUtils
import com.obdaro.mlndata.content.SettingRetriever
import com.ixrotor.android.mln.kotlin.extensions.CheckedWeakRef
import kotlin.jvm.JvmStatic
import rx.Observable
import rx.Single
import rx.android.schedulers.AndroidSchedulers
import timber.log.Timber

object AdModuleLoader {
    @JvmStatic
    fun loader(context: Context, settings: SettingRetriever): Observable<LoadingResult> {
        val networkService = MobileLocalNews.getNetworkService()
        val appId = MobileLocalNews.getAppId()
        // The elapsed time is read once, when loader is called, not when the Single is subscribed.
        val startTime = Single.just(AppLoadingActivity.getElapsedMs())
        // This is a var because the let below replaces it with null when ads are disabled.
        var configHost = settings.getSettingForKey("AD_CONFIG_HOST").orNull()
        // Two paths lead to the error configuration. Either the host setting is absent, or
        // shouldDisableAds is true, so a host such as "h" becomes null and the inner let yields
        // null.
        val adConfig = configHost
                ?.let { host ->
                    configHost = host.takeUnless { AdvancedSettingsFragment.shouldDisableAds(MobileLocalNews.getSharedPreferences(context)) }
                    configHost?.let { host ->
                        AdConfiguration.create(networkService, host, appId)
                    }
                } ?: Single.just(AdConfiguration.createErrorConfig(Throwable("Empty ad config (no host found or disabled in dev settings")))
        // contextRef is read through the CheckedWeakRef delegate and handed to the A9 and Facebook
        // factories, while Nativo and the Play Services check use context directly.
        val contextRef by CheckedWeakRef(context)
        // zip emits only after both the start time and the configuration are available. The
        // manager is then built on the main thread.
        return Single.zip(startTime, adConfig) { start, config -> StartTimeAndConfig(start, config) }
                .observeOn(AndroidSchedulers.mainThread())
                .map { (startMs, config) ->
                    val manager = AdManager.create(config) {
                        headerFactories[HeaderNetworkType.A9] = A9HeaderNetwork.Factory(contextRef)
                        networkFactories[NetworkType.MLN] = MlnAdNetwork.Factory(networkService)
                        networkFactories[NetworkType.DFP] = GamAdNetwork.Factory(settings)
                        // Without Play Services, no FACEBOOK factory is registered at all.
                        if (PlayServicesUtils.isGooglePlayServicesAvailable(context)) {
                            networkFactories[NetworkType.FACEBOOK] = FacebookAdNetwork.Factory(contextRef)
                        } else {
                            Timber.e("Not initializing facebook")
                        }
                        networkFactories[NetworkType.NATIVO] = NativoAdNetwork.Factory(context)
                        networkFactories[NetworkType.VAST] = VastAdNetwork.Factory()
                        networkFactories[NetworkType.TABOOLA] = TaboolaAdNetwork.FACTORY
                    }
                    val module: AdModule = AdModule(config, manager)
                    // The LoadingResult records the start time now, but the module is only applied
                    // when the loading activity runs the lambda.
                    LoadingResult("AdModuleLoader", startMs) { activity -> activity.applyAdModule(module) }
                }
                .toObservable()
    }

    /**
     * As a data class it supports the destructuring used in map above.
     */
    private data class StartTimeAndConfig(val startMs: Long, val config: AdConfiguration)
}
