/*
 * Builds the compliance step of app loading from a CCPA configuration, which is fetched using the
 * CCPA_DOMAIN setting or replaced by an error configuration. Unless the external provider is used,
 * a geo-IP lookup may then decide whether the warm welcome still shows. The configuration is
 * zipped with the loading screen's elapsed time into one LoadingResult, whose callback installs a
 * ComplianceModule on the activity.
 */
package com.obdaro.android.mln.features.compliance

import com.obdaro.android.mln.app.injection.ComplianceModule
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.loading.LoadingResult
import com.obdaro.android.mln.features.splash.views.AppLoadingActivity
import com.obdaro.android.mln.kotlin.getSetting
import com.obdaro.mlndata.compliance.Compliance
import com.obdaro.mlndata.compliance.ccpa.CcpaConfiguration
import com.obdaro.mlndata.compliance.geoip.GeoIpLookupFactory
import com.obdaro.mlndata.content.SettingRetriever
import com.obdaro.mlndata.network.OkNetwork
import rx.Observable
import rx.Single
import timber.log.Timber

object ComplianceLoader {
  fun load(
    settings: SettingRetriever,
    hasShownCcpa: Boolean,
    useExternalProvider: Boolean
  ): Observable<LoadingResult> {
    val network = MobileLocalNews.getNetworkService()
    val appId = MobileLocalNews.getAppId()

    // Single.just evaluates the elapsed time here, when load is called, not later when the zip is
    // subscribed.
    val startMs = Single.just(AppLoadingActivity.getElapsedMs())
    // A missing domain and a null from create fall back to the same error configuration, so the
    // zip always gets a configuration.
    val ccpa = settings.getSetting("CCPA_DOMAIN")?.let { domain ->
      CcpaConfiguration.create(network, domain, appId)
        ?: Single.just(CcpaConfiguration.createErrorConfiguration(listOf("Loading: AppSettings.CCPA_DOMAIN not set for this app.")))
    } ?: Single.just(
      CcpaConfiguration.createErrorConfiguration(
        listOf("Loading: AppSettings.CCPA_DOMAIN not set for this app.")
      )
    )

    val ccpaWithGeoip = getCCPAWithGeoIP(settings, network, hasShownCcpa, ccpa)

    return Single.zip<Long, CcpaConfiguration, LoadingResult>(
      startMs,
      if (useExternalProvider) ccpa else ccpaWithGeoip
    ) { startMs, ccpaConfig -> loadingResult(ccpaConfig, startMs) }
      .toObservable()
  }

  private fun getCCPAWithGeoIP(
    settings: SettingRetriever,
    network: OkNetwork,
    hasShownCcpa: Boolean,
    ccpaSingle: Single<CcpaConfiguration>
  ): Single<CcpaConfiguration> {

    val geoIp = settings
      .getSetting("GEOIP_SERVICE_CONFIG") { GeoIpLookupFactory.create(network, it) }

    // The geo-IP lookup is used only before the CCPA prompt has been shown, and only when one
    // could be created from GEOIP_SERVICE_CONFIG.
    return if (!hasShownCcpa && geoIp != null) {
      ccpaSingle.flatMap { ccpaConfiguration ->
        if (ccpaConfiguration.isLive && ccpaConfiguration.shouldShowWarmWelcome) {
          geoIp.lookupComplianceAreas().map { compliance ->
            ccpaConfiguration.copy(
              shouldShowWarmWelcome = compliance == Compliance.CCPA || compliance == Compliance.UNKNOWN
            )
          }.toSingle()
        } else {
          Single.just(ccpaConfiguration)
        }
      }
    } else {
      ccpaSingle
    }
  }

  private fun loadingResult(ccpaConfig: CcpaConfiguration, startMs: Long) =
    ComplianceModule(ccpaConfig).let { module ->
      LoadingResult("ComplianceModule", startMs) { activity: AppLoadingActivity ->
        ccpaConfig.takeIf { it.isErrorConfig }?.run {
          // Errors are only logged; the module is applied whatever the configuration holds.
          Timber.i("Ccpa is errored. Setting isLive to false. Errors:")
          errors.forEach { Timber.i("  $it") }
        }
        activity.applyComplianceModule(module)
      }
    }
}
