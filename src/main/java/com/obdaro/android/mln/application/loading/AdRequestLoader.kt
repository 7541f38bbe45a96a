/*
 * Requests an app-open ad and a front-page ad in parallel during app loading and packages them as
 * a single LoadingResult. Each request goes through its mediator, prefetches content when the ad
 * supports it, and is converted to an AdUpdater under a timeout taken from settings. A failed,
 * empty or timed-out request becomes AdUpdater.EMPTY, so one missing ad does not fail the zip. The
 * result's name records which ads filled, and applying it runs both updaters against the AdModule.
 */
package com.obdaro.android.mln.application.loading

import android.content.Context
import android.location.Location
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.android.mln.ads.mediation.AdManager
import com.obdaro.android.mln.ads.mediation.AdMediator
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.app.injection.AdModule
import com.obdaro.android.mln.app.injection.AdModule.AdUpdater
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.features.splash.views.AppLoadingActivity
import com.obdaro.android.mln.kotlin.getSetting
import com.obdaro.mlndata.content.util.StringUtils
import java.util.NoSuchElementException
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Single
import timber.log.Timber

object AdRequestLoader {
    private const val TAG = "AdRequestLoader"

    @JvmStatic
    fun create(context: Context, location: Location, adModule: AdModule): Observable<LoadingResult> {
        val manager: AdManager = adModule.manager
        val appOpenApplier = requestApplier(
                manager.createAppOpenMediator(ContextId.APP_OPEN, AdTargeting.appOpen(location)),
                "APP_OPEN",
                context,
                AdUpdater::AppOpen
        )
        val frontPageApplier: Single<AdUpdater> = requestApplier(
                manager.createStreamMediator(ContextId.FRONT_PAGE, AdTargeting.frontpage(location)),
                "FRONT_PAGE",
                context,
                AdUpdater::FrontPage
        )

        return Single.zip(
                Single.defer { Single.just(AppLoadingActivity.getElapsedMs()) },
                appOpenApplier,
                frontPageApplier
        ) { startTime, appOpenUpdater, frontPageUpdater -> createResult(adModule, startTime, appOpenUpdater, frontPageUpdater) }
                .toObservable()
    }

    private fun createResult(
            adModule: AdModule,
            startTime: Long,
            appOpenApplier: AdUpdater,
            frontPageApplier: AdUpdater
    ): LoadingResult {
        val endTime = AppLoadingActivity.getElapsedMs()
        // This is the time from subscription until both requests have finished or fallen back.
        Timber.d("Ads -> Ad request completed in %d ms", endTime - startTime)
        // For example, if only the front page filled, the name is "AdRequestLoader-FRONT_PAGE"; if
        // neither filled, it is just "AdRequestLoader".
        val name = StringBuilder(TAG).apply {
            if (appOpenApplier != AdUpdater.EMPTY) {
                append("-APP_OPEN")
            }
            if (frontPageApplier != AdUpdater.EMPTY) {
                append("-FRONT_PAGE")
            }
        }.toString()
        return LoadingResult(name, startTime) {
            applyUpdaters(appOpenApplier, adModule, frontPageApplier, it)
        }
    }

    /**
     * The activity is not used; each updater is applied only to the module.
     */
    private fun applyUpdaters(appOpenApplier: AdUpdater,
                              adModule: AdModule,
                              frontPageApplier: AdUpdater,
                              @Suppress("UNUSED_PARAMETER") activity: AppLoadingActivity) {
        appOpenApplier.apply(adModule)
        frontPageApplier.apply(adModule)
    }

    private fun <AD : Any> requestApplier(mediator: AdMediator<AD>,
                                          name: String,
                                          context: Context,
                                          converter: (AD) -> AdUpdater): Single<AdUpdater> {
        val settingRetriever = MobileLocalNews.getSettingRetriever()
        // The setting is read as seconds, with 5 passed as the default, giving 5000 ms. This
        // front-page setting also bounds the app-open request.
        val timeout = StringUtils.parseIntFromSettingString(settingRetriever.getSetting("FRONT_PAGE_AD_LOAD_TIMEOUT"), 5) * 1000L
        // toSingle turns an empty response into NoSuchElementException, which logFailure reports
        // as no fill. The timeout follows prefetchThen, so it covers prefetching too. It also
        // follows doOnError, so a timeout is not logged before it falls back to EMPTY.
        return mediator.request(context)
                .toSingle()
                .flatMap(::prefetchThen)
                .map(converter)
                .doOnSuccess { logSuccess(name, it) }
                .doOnError { logFailure(name, it) }
                .timeout(timeout, TimeUnit.MILLISECONDS)
                .onErrorResumeNext(Single.just(AdUpdater.EMPTY))
    }

    /**
     * A prefetchable ad is emitted only after its prefetch completes, so a prefetch error fails
     * that request.
     */
    private fun <AD : Any> prefetchThen(ad: AD): Single<out AD> = when (ad) {
        is AdResponse.Prefetchable -> ad.onPrefetchAdContent().andThen(Single.just(ad))
        else -> Single.just(ad)
    }

    /**
     * updater is unused; only the request name is logged.
     */
    private fun logSuccess(name: String, updater: AdUpdater?) {
        Timber.d("Ads -> %s ad request was filled", name)
    }

    private fun logFailure(name: String, e: Throwable) {
        when (e) {
            is NoSuchElementException -> Timber.d("Ads -> %s request returned with no fill", name)
            else -> Timber.w(e, "Ads -> Failed while requesting %s", name)
        }
    }
}
