/*
 * Builds the push module as one step of app loading. create wraps a new loader in
 * Observable.defer, so call runs only when the observable is subscribed. call records the start
 * time, picks the app id and network service, and maps the PushModule result into a LoadingResult
 * whose action hands the module to the loading activity.
 */
package com.obdaro.android.mln.application.loading

import android.content.Context
import com.obdaro.android.mln.BuildConfig
import com.obdaro.android.mln.app.injection.PushModule
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.features.splash.views.AppLoadingActivity
import com.obdaro.mlndata.content.SettingRetriever
import com.obdaro.mlndata.content.warden.ContentWarden
import com.obdaro.mlndata.network.OkNetwork
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import rx.Observable
import rx.functions.Func0

class PushModuleLoader(context: Context, private val settings: SettingRetriever, private val warden: ContentWarden) : Func0<Observable<LoadingResult>> {
    /**
     * Held weakly so the loader does not keep the context alive; call throws if it has already
     * been cleared.
     */
    private var context by WeakRef(context)

    override fun call(): Observable<LoadingResult> {
        val startTime = AppLoadingActivity.getElapsedMs()
        val context = context ?: throw IllegalStateException("Context must be available to create push manager")
        val network: OkNetwork = MobileLocalNews.getNetworkService()
        var appId = MobileLocalNews.getAppId()
        // In test mode the app id is replaced by a fixed value before the module is created.
        if (BuildConfig.TEST_MODE) {
            appId = "1350"
        }
        return PushModule.create(context, appId, network, settings, warden)
                .map { result -> LoadingResult(TAG, startTime) { activity -> activity.applyPushModule(result) } }
    }

    companion object {
        @JvmField
        val TAG: String = PushModuleLoader::class.java.simpleName

        @JvmStatic
        fun create(context: Context, settings: SettingRetriever, warden: ContentWarden): Observable<LoadingResult> {
            return Observable.defer(PushModuleLoader(context, settings, warden))
        }
    }
}
