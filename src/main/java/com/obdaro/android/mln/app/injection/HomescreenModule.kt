/*
 * Loads the home-screen configuration and wraps it in a LoadingResult. Loader.load reads the
 * feature-page domain setting, builds the configuration over the network, and pairs it with the
 * splash elapsed time. The result's applier gives a new HomescreenModule to the activity.
 */
package com.obdaro.android.mln.app.injection

import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.loading.LoadingResult
import com.obdaro.android.mln.features.splash.views.AppLoadingActivity
import com.obdaro.android.mln.kotlin.getSetting
import com.obdaro.mlndata.content.SettingRetriever
import com.obdaro.mlndata.content.homescreen.HomescreenConfiguration
import rx.Observable
import rx.Single

class HomescreenModule(val config: HomescreenConfiguration) {
	object Loader {
		@JvmStatic
		fun load(settings: SettingRetriever): Observable<LoadingResult> {
			val network = MobileLocalNews.getNetworkService()
			val appId = MobileLocalNews.getAppId()
			// Elapsed time is read once, when load is called, not when the configuration arrives.
			val splashDuration = Single.just(AppLoadingActivity.getElapsedMs())
			// With no FEATURE_PAGE_DOMAIN setting, no request is made. An error configuration is
			// emitted instead, so the zip still produces a result.
			val configResult = settings.getSetting("FEATURE_PAGE_DOMAIN")?.let {
				HomescreenConfiguration.create(network, it, appId)
			} ?: Single.just(
					HomescreenConfiguration.createErrorConfiguration(Throwable("Empty config. No host found"))
			)
			// zip waits for both singles. If the configuration single fails, the returned
			// observable fails too.
			return Single.zip(splashDuration, configResult) { startupDuration, config ->
				val module = HomescreenModule(config)
				LoadingResult(
						"HomescreenModule",
						startupDuration,
						LoadingResult.Applier { activity ->
							activity.applyHomescreenModule(module)
						}
				)
			}.toObservable()
		}
	}
}
