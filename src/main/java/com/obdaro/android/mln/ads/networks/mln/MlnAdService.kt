/*
 * Fetches ads of a given MlnAdType from the configured request URL and turns each response into a
 * typed ad stream. Each public request picks a type and builds an MlnAdRequest, and makeRequest
 * fetches the body and maps it to an MlnAdResponse. A filled response becomes one ad wired to its
 * own tracker, no inventory completes the stream empty, and failures surface as stream errors. The
 * typed wrappers then cast the ad and fail if the parsed kind does not match.
 */
package com.obdaro.android.mln.ads.networks.mln

import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.mlndata.network.OkNetwork
import com.obdaro.mlndata.network.util.OkUtil
import rx.Observable
import timber.log.Timber

class MlnAdService(
    private val network: OkNetwork,
    private val requestUrl: String,
    private val impressionUrl: String,
    private val clickUrl: String
) {

    fun requestBox(targeting: AdTargeting): Observable<MlnAd.Box> =
        requestAd(MlnAdType.MOBILE_FRONT_BOX, targeting).castToAdType()

    fun requestFeed(targeting: AdTargeting): Observable<MlnAd.Feed> =
        requestAd(MlnAdType.FEED, targeting).castToAdType()

    fun requestOpen(targeting: AdTargeting): Observable<MlnAd.Open> =
        requestAd(MlnAdType.MOBILE_OPEN, targeting).castToAdType()

    fun requestBanner(targeting: AdTargeting): Observable<MlnAd.Banner> {
        // Matching either frontpage id is enough, so frontpage category with any subcategory gets
        // MOBILE_FRONT_BANNER; RETINA_BANNER is used only when both ids differ.
        val adType = if (targeting.categoryId == AdTargeting.FRONTPAGE.categoryId ||
            targeting.subcategoryId == AdTargeting.FRONTPAGE.subcategoryId
        ) MlnAdType.MOBILE_FRONT_BANNER
        else MlnAdType.RETINA_BANNER
        return requestAd(adType, targeting).castToAdType()
    }

    private inline fun <reified AD : MlnAd> Observable<MlnAd>.castToAdType(): Observable<AD> =
        this.map {
            // A mismatch throws inside map, so the stream ends with this error instead of emitting
            // a wrongly typed ad.
            it as? AD ?: throw IllegalStateException(
                "Invalid Ad Type parsed, expected ${AD::class.java.simpleName} " +
                    "and got ${it.javaClass.simpleName}"
            )
        }

    private fun requestAd(
        adType: MlnAdType,
        targeting: AdTargeting
    ): Observable<MlnAd> = makeRequest(MlnAdRequest.create(targeting, adType))

    private fun makeRequest(request: MlnAdRequest): Observable<MlnAd> {
        val reqUrl = request.requestUrl(requestUrl)
        Timber.v("Requesting MLN ad (type ${request.adType})")
        // Errors from the fetch, the body conversion or MlnAdResponse.from are caught by
        // onErrorReturn and logged like other responses; switchMap then turns them back into a
        // stream error that keeps the cause.
        return network.getUrl(reqUrl)
            .compose(OkUtil.responseAsType(MlnAdResponseData::class.java))
            .map { MlnAdResponse.from(it) }
            .onErrorReturn { MlnAdResponse.Error("Network Failure when requesting ad", it) }
            .doOnNext { it.log() }
            .switchMap {
                when (it) {
                    is MlnAdResponse.Filled -> it.createAd(createTracker(it.adId, request))?.let { Observable.just(it) }
                            ?: Observable.error(IllegalStateException("Failed to parse Ad from filled response"))
                    is MlnAdResponse.NoInventory -> Observable.empty()
                    is MlnAdResponse.Error -> Observable.error(RuntimeException("Failed MlnRequest - ${it.message}", it.throwable))
                }
            }
    }

    private fun createTracker(id: String, request: MlnAdRequest) = MlnAdTracker(
        network = network,
        impressionUrl = request.impressionUrl(impressionUrl, id),
        clickUrl = request.clickUrl(clickUrl, id)
    )
}
