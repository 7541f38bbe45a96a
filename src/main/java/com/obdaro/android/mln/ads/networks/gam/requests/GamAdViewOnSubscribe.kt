/*
 * Wraps one banner load as an Observable. Each subscription builds a new AdManagerAdView on the
 * main thread, starts the load, and emits the view once and then completes, or errors or completes
 * empty on failure. A one-shot holder decides who owns the view: the loaded callback takes it to
 * emit it, while unsubscription or failure takes it to destroy it, and only the first of them gets
 * it.
 */
package com.obdaro.android.mln.ads.networks.gam.requests

import android.content.Context
import com.obdaro.android.mln.ads.networks.gam.GamAdRequestException
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.observers.SafeSubscriber
import rx.subscriptions.Subscriptions
import timber.log.Timber

class GamAdViewOnSubscribe(
        context: Context,
        private val adUnitId: String,
        private val adSizes: Array<AdSize>,
        private val adRequest: AdManagerAdRequest
) : Observable.OnSubscribe<AdManagerAdView> {

    companion object {
        /**
         * Copies the list to an array for the vararg setAdSizes. Subscribing and unsubscribing are
         * moved to the main thread, where the view is created and destroyed.
         */
        fun create(context: Context, adUnitId: String, adSizes: List<AdSize>, adRequest: AdManagerAdRequest): Observable<AdManagerAdView> {
            return Observable.unsafeCreate(GamAdViewOnSubscribe(context, adUnitId, adSizes.toTypedArray(), adRequest))
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .unsubscribeOn(AndroidSchedulers.mainThread())
        }
    }

    /**
     * Read through the WeakRef delegate, so it can be null by the time of subscription.
     */
    private val contextRef: Context? by WeakRef(context)

    override fun call(subscriber: Subscriber<in AdManagerAdView>) {
        val safeSubscriber = SafeSubscriber(subscriber)

        val context = contextRef
        // A lost Context ends the stream empty rather than with an error.
        if (context == null) {
            safeSubscriber.onCompleted()
            return
        }

        val adView = AdManagerAdView(context)
        adView.setAdSizes(*adSizes)
        adView.adUnitId = adUnitId

        // Holds the ad view until it is either emitted or destroyed, whichever happens first
        val adViewReference = AdViewReference(adView)

        // On unsubscription this destroys the view only if it was not yet emitted or destroyed;
        // after onNext the subscriber owns it.
        safeSubscriber.add(Subscriptions.create {
            adViewReference.consume()?.destroy()
        })

        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                // Null means unsubscription or a failure already took the view, so nothing is
                // emitted and the case is only logged.
                val emit = adViewReference.consume()
                if (emit == null) {
                    Timber.e("onAdLoaded after adView was consumed (unsubscribed=%B)", safeSubscriber.isUnsubscribed)
                } else {
                    safeSubscriber.onNext(emit)
                    safeSubscriber.onCompleted()
                }
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                // Takes the view first so a later unsubscribe finds nothing to destroy, then maps
                // the code; code 3 completes without error.
                adViewReference.consume()?.destroy()
                val ex = GamAdRequestException.fromCode(error.code)
                if (ex != null) {
                    subscriber.onError(ex)
                } else {
                    subscriber.onCompleted()
                }
            }
        }

        adView.loadAd(adRequest)
    }

    /**
     * Single-slot holder: consume returns the view the first time and null on every later call.
     */
    private class AdViewReference(private var adView: AdManagerAdView?) {
        fun consume(): AdManagerAdView? {
            val value = adView
            adView = null
            return value
        }
    }

}
