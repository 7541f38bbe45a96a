/*
 * Defines typed ad request kinds and a wrapper that makes any request fail quietly. Each kind
 * fixes its response type and type label. SafeAdRequest forwards to an inner request with a
 * timeout and turns errors into empty results, so a failing waterfall step simply yields nothing.
 */
package com.obdaro.android.mln.ads.mediation

import android.content.Context
import com.ixrotor.android.mln.kotlin.extensions.CheckedWeakRef
import rx.Observable
import timber.log.Timber
import java.util.concurrent.TimeUnit

sealed class AdRequest<out AD>(val type: String) {
    abstract val name: String
    abstract val timeOut: Int?

    abstract fun requestAd(context: Context, targeting: AdTargeting): Observable<out AD>
    fun toLoggable(): String {
        // For a wrapper, the inner request's class is logged, so a wrapped Banner prints as
        // "<Safe[Banner] - InnerClass(name)>".
        val className = (if (this is SafeAdRequest) this.request else this)
                .javaClass
                .simpleName
        return "<$type - $className($name)>"
    }

    abstract class AppOpen : AdRequest<AdResponse.AppOpen>("AppOpen")
    abstract class Stream : AdRequest<AdResponse.Stream>("Stream")
    abstract class Banner : AdRequest<AdResponse.Banner>("Banner")
    abstract class MixedMode : AdRequest<AdResponse.Mixed>("MixedMode")
    abstract class Related : AdRequest<AdResponse.Related>("Related")
    abstract class Video : AdRequest<AdResponse.Video>("Video")

    class SafeAdRequest<out AD>(val request: AdRequest<AD>, override val timeOut: Int) : AdRequest<AD>("Safe[${request.type}]") {
        override val name: String
            get() = request.name
        /**
         * This flag is set on the first error or timeout and is never cleared. After that, every
         * later requestAd on this wrapper returns empty without calling the inner request.
         */
        @Volatile
        var failed = false
        override fun requestAd(context: Context, targeting: AdTargeting): Observable<out AD> {
            val contextRef by CheckedWeakRef(context)
            // defer makes the failed check happen at subscription time, not when requestAd is
            // called.
            return Observable.defer {
                if (failed) {
                    Timber.d("Skipping request %s because it has failed before", request.toLoggable())
                    Observable.empty()
                } else {
                    request.requestAd(contextRef, targeting)
                            .timeout(timeOut.toLong(), TimeUnit.MILLISECONDS)
                            .doOnError {
                                Timber.w(it, "Failure while attempting to request ad from %s", request.toLoggable())
                                failed = true
                            }.onErrorResumeNext(Observable.empty())
                }
            }
        }
    }
}
