/*
 * Wraps one unified native ad load as an Observable, in the same shape as the other request
 * classes here. Each subscription builds an AdLoader on the main thread with muted-start video,
 * landscape media and multiple images. One listener receives both the loaded ad and any failure.
 * The ad is emitted once and the stream completes, after which the subscriber owns the ad.
 */
package com.obdaro.android.mln.ads.networks.gam.requests

import android.content.Context
import com.obdaro.android.mln.ads.networks.gam.GamAdRequestException
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.observers.SafeSubscriber
import timber.log.Timber

class GamUnifiedNativeAdOnSubscribe(context: Context, private val adUnitId: String, private val adRequest: AdManagerAdRequest) : Observable.OnSubscribe<NativeAd> {

    companion object {
        fun create(context: Context, adUnitId: String, adRequest: AdManagerAdRequest): Observable<NativeAd> {
            // Subscribing and unsubscribing are forced onto the main thread, where the loader is
            // built and started.
            return Observable.unsafeCreate(GamUnifiedNativeAdOnSubscribe(context, adUnitId, adRequest))
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .unsubscribeOn(AndroidSchedulers.mainThread())
        }
    }

    private val contextRef: Context? by WeakRef(context)

    override fun call(t: Subscriber<in NativeAd>) {
        // unsafeCreate adds no safe wrapper, so the subscriber is wrapped here.
        val subscriber = SafeSubscriber(t)
        val context = contextRef
        // Without a Context no loader can be built, so the stream completes empty.
        if (context == null) {
            subscriber.onCompleted()
            return
        }

        // The same object is registered as the native ad callback and as the AdListener, so
        // success and failure both reach this subscriber.
        val listener = EmittingListener(subscriber)
        // Video in a loaded ad starts with sound off.
        val videoOptions = VideoOptions.Builder().setStartMuted(true).build()

        val builder = AdLoader.Builder(context, adUnitId)
                .forNativeAd(listener)
                .withAdListener(listener)

        builder.withNativeAdOptions(
                NativeAdOptions.Builder()
                        .setVideoOptions(videoOptions)
                        .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
                        .setRequestMultipleImages(true)
                        .build())

        builder.build().loadAd(adRequest)
    }

    private class EmittingListener(val subscriber: Subscriber<NativeAd>) : AdListener(),
            NativeAd.OnNativeAdLoadedListener {

        override fun onNativeAdLoaded(ad: NativeAd) {
            Timber.d("Ads -> GamUnifiedNativeAdOnSubscribe/EmittingListener - onNativeAdLoaded")
            // A late ad after unsubscription is destroyed because nothing will take ownership of
            // it.
            if (subscriber.isUnsubscribed) {
                ad.destroy()
                return
            }
            // Completing right after onNext makes this a single-item stream.
            subscriber.onNext(ad)
            subscriber.onCompleted()
        }

        override fun onAdFailedToLoad(error: LoadAdError) {
            Timber.d("Ads -> GamUnifiedNativeAdOnSubscribe/EmittingListener - onAdFailedToLoad $error")
            // Code 3 yields no exception, so a no-fill completes empty; any unlisted code becomes
            // an "Unknown error" exception.
            val ex = GamAdRequestException.fromCode(error.code)
            if (ex != null) {
                subscriber.onError(ex)
            }
            else {
                subscriber.onCompleted()
            }
        }

    }

}
