package com.obdaro.android.mln.ads.networks.nativo

import android.content.Context
import android.view.View
import net.nativo.sdk.NativoSDK
import net.nativo.sdk.ntvadtype.NtvBaseInterface
import net.nativo.sdk.ntvcore.NtvAdData
import net.nativo.sdk.ntvcore.NtvSectionAdapter
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.observers.SafeSubscriber

class NativoOnSubscribe
/**
 * A OnSubscribe for fetching Nativo Ad Data
 * @param sdk initialized NativoSDK
 * *
 * @param sectionUrl the nativo section url
*/
private constructor(val sdk: NativoSDK,
                    val sectionUrl: String) : Observable.OnSubscribe<NtvAdData> {

    private class SubscribableNativoAdapter(subscriber: Subscriber<in NtvAdData>) : NtvSectionAdapter {

        /**
         * Wrapping the subscriber lets the SDK fire callbacks more than once without breaking the
         * Observable contract, since calls after onCompleted are ignored.
         */
        private val safeSub: SafeSubscriber<NtvAdData> = SafeSubscriber(subscriber)

        override fun onReceiveAd(sectionUrl: String, nativoAd: NtvAdData) {
            safeSub.onNext(nativoAd)
            // The stream ends after the first ad, so a single prefetch yields at most one onNext.
            safeSub.onCompleted()
        }

        override fun hasbuiltView(view: View, baseInterface: NtvBaseInterface, adData: NtvAdData) {}

        override fun needsDisplayClickOutURL(sectionUrl: String, clickOutUrl: String) {}

        override fun needsDisplayLandingPage(sectionUrl: String, adId: Int) {}

        override fun registerLayoutClassForIndex(index: Int, template: NtvAdData.NtvAdTemplateType): Class<*>? {
            return null
        }

        override fun shouldPlaceAdAtIndex(sectionUrl: String, index: Int): Boolean {
            return true
        }

        override fun onFail(sectionUrl: String) {
            // A failed fetch is reported as an empty ad carrying the section url rather than as
            // onError, so subscribers must check the content themselves.
            val ntvAdData = NtvAdData.initWithAdContent(null)
            ntvAdData.sectionUrl = sectionUrl
            safeSub.onNext(ntvAdData)
            safeSub.onCompleted()
        }
    }

    // Each subscription starts a new prefetch with its own adapter; nothing is cached between
    // subscribers.
    override fun call(subscriber: Subscriber<in NtvAdData>) {
        sdk.prefetchAdForSection(sectionUrl, SubscribableNativoAdapter(subscriber), null)
    }

    companion object {

        /**
         * Attempts to fetch an ad from the Nativo Ad API.

         * @param context This param will be null checked but no other
         * *                checks will be performed.
         * *
         * @param sectionUrl the Nativo ad section url
         * *
         * @return an onNext will be sent with the fetched ad data (success or fail). OnCompleted will
         * *          always follow to indicate the load has finished. Does not OnError.
         */
        @JvmStatic
        fun requestAd(context: Context,
                      sectionUrl: String): Observable<NtvAdData> {
            // The SDK instance is fetched and the prefetch started on the main thread; the context
            // is only used to seed the chain.
            return Observable.just(context).observeOn(AndroidSchedulers.mainThread()).flatMap {
                val sdk = NativoSDK.getInstance()
                // unsafeCreate skips the safe wrapping, which SubscribableNativoAdapter provides
                // instead.
                Observable.unsafeCreate(NativoOnSubscribe(sdk, sectionUrl))
            }.onBackpressureDrop()
        }
    }
}
