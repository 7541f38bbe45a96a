/*
 * Builds an ad request through the request builder, then loads a custom native template ad for the
 * stored ad unit and template id, and turns each loaded ad into a Response. Response.create reads
 * the CallToAction text and PhoneImage image assets and rejects ads that lack either. The Response
 * keeps the native ad so impressions and clicks are forwarded to it, and it prefetches the image
 * URL through CompletablePicassoFetch.
 */
package com.obdaro.android.mln.ads.mediation.gam

import android.content.Context

import com.obdaro.android.mln.ads.mediation.AdRequest
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.ads.networks.gam.requests.GamTemplateAdOnSubscribe
import com.obdaro.android.tools.picasso.CompletablePicassoFetch
import com.google.android.gms.ads.formats.NativeCustomTemplateAd
import com.ixrotor.android.mln.kotlin.extensions.CheckedWeakRef

import rx.Completable
import rx.Observable

/**
 * Requests an app open ad from a GAM custom native template.
 */
class GamAppOpenRequest(
        override val timeOut: Int?,
        private val adUnitId: String,
        private val requestBuilder: GamAdNetwork.RequestBuilder,
        private val templateId: String
) :
        AdRequest.AppOpen() {

    /**
     * The ad unit id doubles as this request's name.
     */
    override val name: String get() = adUnitId

    override fun requestAd(context: Context, targeting: AdTargeting): Observable<AdResponse.AppOpen> {
        // createRequest gets the context directly, while the template loader gets contextRef,
        // which is delegated to CheckedWeakRef.
        val contextRef : Context by CheckedWeakRef(context)

        // Each ad emitted by the template observable is mapped to one Response; if Response.create
        // throws, the error goes downstream as the stream's error.
        return requestBuilder.createRequest(context, targeting)
                .flatMapObservable { adRequest ->
                    GamTemplateAdOnSubscribe.create(
                            context = contextRef,
                            adUnitId = adUnitId,
                            templateId = templateId,
                            adRequest = adRequest
                    )
                }
                .map { nativeAd -> Response.create(nativeAd) }
    }

    class Response(
            private val nativeAd: NativeCustomTemplateAd,
            override val callToAction: String,
            override val imageUrl: String
    ) : AdResponse.AppOpen {

        /**
         * Completes when CompletablePicassoFetch completes for imageUrl, the URI string of the
         * PhoneImage asset.
         */
        override fun onPrefetchAdContent(): Completable = CompletablePicassoFetch.fetch(imageUrl)

        override fun recordImpression(context: Context) {
            nativeAd.recordImpression()
        }

        override fun handleClick(context: Context, clickedComponent: String) {
            nativeAd.performClick(clickedComponent)
        }

        companion object {

            private const val CALL_TO_ACTION_ATTR = "CallToAction"
            private const val IMAGE_URL_ATTR = "PhoneImage"

            fun create(nativeAd: NativeCustomTemplateAd): Response {
                // Asset names are checked first, so an absent asset leaves its value null instead
                // of calling getText or getImage for a name the ad does not have.
                val availableAttributes = nativeAd.availableAssetNames.toSet()

                val callToAction = if (CALL_TO_ACTION_ATTR in availableAttributes)
                    nativeAd.getText(CALL_TO_ACTION_ATTR) else null

                val imageUrl = if (IMAGE_URL_ATTR in availableAttributes)
                    nativeAd.getImage(IMAGE_URL_ATTR).uri.toString() else null

                // Both checks throw IllegalArgumentException; an empty call-to-action text still
                // passes, but an empty or blank image URI fails.
                require(callToAction != null) { "AppOpen ad is missing Call To Action text" }
                require(!imageUrl.isNullOrBlank()) { "AppOpen ad is missing image Url" }

                // The call-to-action text is turned into a String, and imageUrl is already known
                // to be non-null here.
                return Response(nativeAd, callToAction.toString(), imageUrl.toString())
            }
        }
    }
}
