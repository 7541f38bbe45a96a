/*
 * Holds the ad configuration and manager and caches loaded native ads. AdUpdater values write a
 * loaded ad into the module, and the app-open ad is handed out once.
 */
package com.obdaro.android.mln.app.injection

import com.obdaro.ads.config.AdConfiguration
import com.obdaro.android.mln.ads.mediation.AdManager
import com.obdaro.android.mln.ads.mediation.AdResponse

class AdModule(val config: AdConfiguration,val manager: AdManager) {
	sealed class AdUpdater {
		object EMPTY : AdUpdater()
		class AppOpen(val ad: AdResponse.AppOpen) : AdUpdater()
		class FrontPage(val ad: AdResponse.Stream):AdUpdater()
		
		fun apply(adModule: AdModule) {
			/**
			 * EMPTY falls into the else branch and changes nothing.
			 */
			when (this) {
				is AppOpen->adModule.appOpenNativeAd = ad
				is FrontPage->adModule.frontPageNativeAd= ad
				else -> {}
			}
		}

	}
	var frontPageNativeAd: AdResponse.Stream? = null
		private set
	
	private var appOpenNativeAd: AdResponse.AppOpen? = null
	
	/**
	 * Clears the slot, so a second call returns null until apply stores another app-open ad.
	 */
	fun consumeAppOpen(): AdResponse.AppOpen?{
		val result = appOpenNativeAd
		appOpenNativeAd = null
		return result
	}
}
