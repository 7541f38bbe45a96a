/*
 * Wraps one custom template native ad load as an Observable. Each subscription builds an AdLoader
 * on the main thread for the given template id, with landscape media and multiple images. One
 * listener object serves as both the template callback and the failure callback. A loaded ad is
 * emitted and the stream completes; a failure maps the code to an error or to plain completion.
 */
package com.obdaro.android.mln.ads.networks.gam.requests

import android.content.Context
import com.obdaro.android.mln.ads.networks.gam.GamAdRequestException
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.NativeCustomTemplateAd
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.observers.SafeSubscriber

class GamTemplateAdOnSubscribe(context: Context, private val adUnitId: String, private val templateId: String, private val adRequest: AdManagerAdRequest) : Observable.OnSubscribe<NativeCustomTemplateAd> {

    companion object {
        fun create(context: Context, adUnitId: String, templateId: String, adRequest: AdManagerAdRequest): Observable<NativeCustomTemplateAd> {
            // unsafeCreate adds no safe wrapper, so call wraps the subscriber in SafeSubscriber
            // itself; subscription and unsubscription both run on the main thread.
            return Observable.unsafeCreate(GamTemplateAdOnSubscribe(context, adUnitId, templateId, adRequest))
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .unsubscribeOn(AndroidSchedulers.mainThread())
        }
    }

    private val contextRef: Context? by WeakRef(context)

    override fun call(t: Subscriber<in NativeCustomTemplateAd>) {
        val subscriber = SafeSubscriber(t)
        val context = contextRef
        // Ends the stream empty when the Context reference is gone.
        if (context == null) {
            subscriber.onCompleted()
            return
        }

        val listener = EmittingAdListener(subscriber)
        // The null third argument registers no click listener for custom template clicks.
        val builder = AdLoader.Builder(context, adUnitId)
                .forCustomTemplateAd(templateId, listener, null)
                .withAdListener(listener)

        builder.withNativeAdOptions(
                NativeAdOptions.Builder()
                        .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
                        .setRequestMultipleImages(true)
                        .build())
        builder.build().loadAd(adRequest)
    }

    private class EmittingAdListener(private val subscriber: Subscriber<NativeCustomTemplateAd>) : AdListener(),
        NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener {

        override fun onCustomTemplateAdLoaded(ad: NativeCustomTemplateAd) {
            // An ad arriving after unsubscription has no one to receive it, so it is destroyed
            // here instead of emitted.
            if (subscriber.isUnsubscribed) {
                ad.destroy()
                return
            }
            // Once emitted, the subscriber owns the ad and is responsible for destroying it.
            subscriber.onNext(ad)
            subscriber.onCompleted()
        }

        override fun onAdFailedToLoad(error: LoadAdError) {
            super.onAdFailedToLoad(error)
            // For example code 2 becomes a "Network Error" exception, while code 3 completes the
            // stream with nothing emitted.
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
