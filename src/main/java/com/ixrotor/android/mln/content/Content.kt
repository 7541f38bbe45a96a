/*
 * Holds the current app id and turns it into a ContentWarden loaded over the network. Setting
 * appId clears the cached warden and pushes the new id into appBus. wardenObservable then yields
 * the cached warden, or else one loaded for the latest id, and caches it. onWarden runs a block on
 * that warden on the main thread.
 */
package com.ixrotor.android.mln.content

import android.content.Context
import android.widget.Toast
import com.obdaro.mlndata.content.warden.CategoryConverter
import com.obdaro.mlndata.content.warden.ContentWarden
import com.obdaro.mlndata.content.warden.MlnContentSource
import com.obdaro.mlndata.network.OkNetwork
import kotlin.properties.Delegates
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.lang.kotlin.filterNotNull
import rx.schedulers.Schedulers
import rx.subjects.BehaviorSubject
import timber.log.Timber

class Content constructor(private val network: OkNetwork, private val appType: ContentWarden.AppType) {
    internal var cachedWarden: ContentWarden? = null
    /**
     * The callback runs only on assignment, not for the initial value, and an equal value is
     * ignored, so it starts no reload.
     */
    var appId: String by Delegates.observable("2195") { _, old, appId ->
        if (old == appId) {
            Timber.i("Ignore app id change to same value")
        } else {
            Timber.i("Changing app id from $old -> $appId")
            cachedWarden = null
            appBus.onNext(appId)
        }
    }

    val wardenObservable: Observable<ContentWarden> by lazy {
        val source = MlnContentSource(
            network,
            CategoryConverter.Builder().filterDead(true).filterEmpty(true).filterDeviceTypes("android").filterUnknown(true).filterUnsupportedRadar(false).build()
        )
        Timber.i("Created lazy warden loader")
        // the cached warden if present, otherwise the one loaded for the current app id
        Observable.merge(
            Observable.defer { Observable.just(cachedWarden).filterNotNull() },
            appBus.asObservable().observeOn(Schedulers.io()).switchMap { appId ->
                ContentWarden.createForApp(source, appId, appType).filter { appId == this@Content.appId }
            }.doOnNext {
                Timber.i("Caching warden $it")
                cachedWarden = it
            }
        ).first()
    }

    /**
     * Seeded with appId's initial value, so a first subscription loads for it without any
     * assignment.
     */
    internal val appBus: BehaviorSubject<String> = BehaviorSubject.create(appId)


    fun onWarden(context: Context, body: ContentWarden.() -> Unit): Subscription {
        // Errors are logged and shown as a toast. Callers unsubscribe through the returned
        // Subscription.
        return wardenObservable.first().toSingle().observeOn(AndroidSchedulers.mainThread()).subscribe(
            {
                Timber.i("Received Warden for App ${it.getSettingForKey("name").orNull()} (${it.getSettingForKey("id").orNull()})")
                it.body()
            },
            {
                Timber.e(it, "Failed to resolve warden")
                Toast.makeText(context, "Failed to resolve warden (see logs)", Toast.LENGTH_SHORT).show()
            }
        )
    }
}
