/*
 * Wraps one Facebook native-ad load in an Rx Observable that emits at most one NativeAd and then
 * completes. requestNativeAd subscribes on the main thread, so call builds the NativeAd and starts
 * loading there; values that arrive under backpressure are dropped. Each subscription creates a
 * fresh NativeAd whose listener maps the loaded, no-fill and error callbacks onto the subscriber.
 */
package com.obdaro.android.mln.ads.networks.facebook

import android.content.Context
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.observers.SafeSubscriber
import timber.log.Timber

class FacebookNativeOnSubscribe(context: Context, private val placementId: String) : Observable.OnSubscribe<NativeAd> {
    companion object {
        @JvmStatic
        fun requestNativeAd(context: Context, placementId: String): Observable<NativeAd> {
            return Observable.unsafeCreate(
                    FacebookNativeOnSubscribe(context, placementId)
            )
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .onBackpressureDrop()
        }
    }

    /**
     * Held weakly so a pending request does not keep the context alive. It may read as null by the
     * time call runs, and then the stream ends empty.
     */
    private val context: Context? by WeakRef(context)

    override fun call(sub: Subscriber<in NativeAd>) {
        // SafeSubscriber drops anything sent after the first onCompleted or onError, so late or
        // repeated SDK callbacks cannot reach the downstream subscriber a second time.
        val subscriber = SafeSubscriber(sub)
        val nativeAd = context?.let { NativeAd(it, placementId) }
                ?: run {
                    subscriber.onCompleted()
                    return
                }
        nativeAd.loadAd(
                nativeAd.buildLoadAdConfig()
                        .withAdListener(object : NativeAdListener {
                            override fun onAdLoaded(ad: Ad) {
                                // A callback for a different ad object, or for an invalidated one,
                                // completes without emitting.
                                if (ad != nativeAd || ad.isAdInvalidated) {
                                    Timber.v("Ad loaded but unable to display because it wasn't the one requested or ad was invalid: %s", ad)
                                    subscriber.onCompleted()
                                    return
                                }
                                Timber.d("Facebook ad loaded %s", ad)
                                subscriber.onNext(nativeAd)
                                subscriber.onCompleted()
                            }

                            // Media download, click and impression callbacks only log and never
                            // touch the subscriber.
                            override fun onMediaDownloaded(ad: Ad?) {
                                Timber.v("Facebook ad media downloaded")
                            }

                            override fun onError(ad: Ad, error: AdError) {
                                // No fill is treated as an empty result and completes; any other
                                // error code fails the stream with the SDK message.
                                val completed = if (error.errorCode == AdError.NO_FILL_ERROR_CODE) {
                                    Timber.d("No facebook fill found")
                                    true
                                } else {
                                    Timber.d("Failed to load ad: (code %s) %s", error.errorCode, error.errorMessage)
                                    false
                                }
                                if (completed) {
                                    subscriber.onCompleted()
                                } else {
                                    subscriber.onError(RuntimeException(error.errorMessage))
                                }
                            }

                            override fun onAdClicked(ad: Ad) {
                                Timber.v("Facebook ad was clicked")
                            }

                            override fun onLoggingImpression(ad: Ad?) {
                                Timber.d("Facebook logging impression for %s", ad)
                            }
                        })
                        .build()
        )
    }
}
