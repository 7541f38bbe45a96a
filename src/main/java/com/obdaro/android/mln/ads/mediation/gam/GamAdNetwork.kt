/*
 * Builds Google Ad Manager requests for banner, app open, stream and mixed placements, and creates
 * the network from app configuration. Factory reads settings into an Advice of app-wide targeting
 * values, finds an optional A9 header network, and passes both into one RequestBuilder that the
 * GamAdNetwork shares across every request it creates. Each create method checks the ContextId and
 * either returns a request object or logs and returns null. RequestBuilder turns per-ad
 * AdTargeting into a Single that emits a built AdManagerAdRequest, optionally after resolving the
 * user id and starting from an A9-supplied builder.
 */
package com.obdaro.android.mln.ads.mediation.gam

import android.content.Context
import android.os.Bundle
import com.obdaro.ads.config.AdNetworkConfig
import com.obdaro.ads.config.AdNetworkParameter
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.android.mln.ads.headerbid.HeaderNetwork
import com.obdaro.android.mln.ads.headerbid.a9.A9HeaderNetwork
import com.obdaro.android.mln.ads.mediation.AdManager
import com.obdaro.android.mln.ads.mediation.AdNetwork
import com.obdaro.android.mln.ads.mediation.AdRequest
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.ads.mediation.AdUtils
import com.obdaro.android.mln.ads.mediation.SegmentationManager
import com.obdaro.android.mln.application.user.UserID
import com.obdaro.mlndata.content.SettingRetriever
import com.obdaro.mlndata.content.util.RxDataUtils
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import rx.Single
import timber.log.Timber

class GamAdNetwork(
    private val adUnitId: String,
    private val templateId: String?,
    private val rotationDelay: Int,
    private val timeOut: Int,
    private val requestBuilder: RequestBuilder
) :
    AdNetwork.Banner, AdNetwork.AppOpen, AdNetwork.Stream, AdNetwork.MixedMode {

    /**
     * App open needs both a templateId and the APP_OPEN context, so a config without
     * appOpenTemplateId makes this return null for every context.
     */
    override fun createAppOpenRequest(
        contextId: ContextId,
        param: AdNetworkParameter?
    ): AdRequest.AppOpen? =
        if (templateId == null || contextId != ContextId.APP_OPEN) {
            Timber.d("Unable to create app open request for %s", contextId)
            null
        } else {
            GamAppOpenRequest(
                timeOut,
                adUnitId,
                requestBuilder,
                templateId
            )
        }

    /**
     * Only CATEGORY and FRONT_PAGE get a stream request; param is forwarded only when it is a Dfp
     * parameter, otherwise the request receives null.
     */
    override fun createStreamRequest(contextId: ContextId, param: AdNetworkParameter?)
            : AdRequest.Stream? = when (contextId) {
        ContextId.CATEGORY, ContextId.FRONT_PAGE ->
            GamStreamAdRequest(timeOut, adUnitId, requestBuilder, param as? AdNetworkParameter.Dfp)
        else -> {
            Timber.d("Unable to create stream ad request for %s", contextId)
            null
        }
    }

    /**
     * Banners are the default: every context except APP_OPEN and MEDIA gets one, param is ignored,
     * and only banners receive rotationDelay.
     */
    override fun createBannerRequest(contextId: ContextId, param: AdNetworkParameter?)
            : AdRequest.Banner? = when (contextId) {
        ContextId.APP_OPEN, ContextId.MEDIA -> {
            Timber.d("Unable to create banner request for %s", contextId)
            null
        }
        else -> GamBannerRequest(timeOut, adUnitId, requestBuilder, rotationDelay)
    }

    /**
     * Mixed mode is limited to ARTICLE, and the log message calls this a footer request.
     */
    override fun createMixedRequest(contextId: ContextId, param: AdNetworkParameter?)
            : AdRequest.MixedMode? =
        if (contextId != ContextId.ARTICLE) {
            Timber.d("Unable to create footer request for %s", contextId)
            null
        } else {
            GamMixedAdRequest(timeOut, adUnitId, requestBuilder, param as? AdNetworkParameter.Dfp)
        }

    /**
     * Holds app-wide targeting values fixed when the network is created; buildRequest adds every
     * field to each request.
     */
    data class Advice(
        val appDMA: String,
        val postalCode: String,
        val appName: String,
        val appId: String,
        val segments: List<SegmentationManager.Segment>
    ) {
        companion object {
            /**
             * Replaces any missing DMA, postal code, app name or app id setting.
             */
            const val UNKNOWN_VALUE = "Unknown"
        }
    }

    class RequestBuilder(
        private val attachAdId: Boolean,
        private val attachLocation: Boolean,
        private val advice: Advice,
        private val siteDomain: String?,
        private val a9: A9HeaderNetwork?
    ) {
    
        /**
         * With attachAdId the request is built only after UserID.resolveId emits, and that id
         * becomes the maid value. Otherwise defer postpones buildRequest until subscription, so
         * each subscriber gets a newly built request.
         */
        fun createRequest(context: Context, targeting: AdTargeting): Single<AdManagerAdRequest> {
            return if(attachAdId) {
                UserID.resolveId(context, true).map {
                    buildRequest(AdManagerAdRequest.Builder(), context, advice, targeting, it)
                }
            } else {
                Single.defer { Single.just(buildRequest(AdManagerAdRequest.Builder(), context, advice, targeting)) }
            }
        }

        /**
         * With no A9 network, building starts from an empty builder; with one, A9 supplies the
         * starting builder. When attachAdId is set, zip waits for both the id and the builder, and
         * an error from either fails the Single.
         */
        fun createRequestWithA9(context: Context, targeting: AdTargeting, adSizeList: List<AdSize>): Single<AdManagerAdRequest> {
            val a9request = a9?.createDfpRequest(context, adSizeList)
                    ?: Single.defer { Single.just(AdManagerAdRequest.Builder()) }
            return if(attachAdId) {
                Single.zip(UserID.resolveId(context, true), a9request, {
                    id, builder ->
                    buildRequest(builder, context, advice, targeting, id)
                })
            } else {
                a9request.map {
                    buildRequest(it, context, advice, targeting)
                }
            }
        }

        /**
         * Targeting is added in a fixed order: user id, location, privacy extras, Advice fields,
         * category names, segments, content url, then the per-ad advice map last.
         */
        private fun buildRequest(builder: AdManagerAdRequest.Builder, context: Context, advice: Advice, targeting: AdTargeting, uuid: String? = null) : AdManagerAdRequest {
           
            // The default null uuid skips the maid key entirely.
            uuid?.run { builder.addCustomTargeting(GOOGLE_USER_AD_KEY, uuid) }

            // Coordinates are sent only when the config allows it and the targeting actually has a
            // location.
            if (attachLocation) {
                targeting.location?.run {
                    builder.addCustomTargeting(LATITUDE_KEY, latitude.toString())
                    builder.addCustomTargeting(LONGITUDE_KEY, longitude.toString())
                }
            }

            // One RDP value is written under both extras keys and attached for the AdMob adapter.
            val rdpValue = AdUtils.getGoogleRDPValue(context)
            val extras = Bundle().apply {
                putInt(AdUtils.googleRDPKey, rdpValue)
                // non-personalized ads flag mirrors the RDP value
                putInt(AdUtils.kGoogleNpaKey, rdpValue)
            }
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)

            builder.addCustomTargeting(DMA_KEY, advice.appDMA)
            builder.addCustomTargeting(POSTAL_CODE_KEY, advice.postalCode)
            builder.addCustomTargeting(APP_NAME_KEY, advice.appName)
            builder.addCustomTargeting(APP_ID_KEY, advice.appId)
            // Category and subcategory names pass through sanitize before being used as targeting
            // values.
            builder.addCustomTargeting(CATEGORY_NAME, AdTargeting.sanitize(targeting.categoryName))
            builder.addCustomTargeting(SUBCATEGORY_NAME, AdTargeting.sanitize(targeting.subcategoryName))

            advice.segments.forEach { builder.addCustomTargeting(it.key, it.value) }

            // A non-blank contentUrl wins; otherwise a search-style string is built from
            // siteDomain, e.g. siteDomain "news.test" and subcategory "Weather" give
            // "site:news.test Weather".
            val url = targeting.contentUrl?.takeUnless { it.isBlank() }
                ?: siteDomain?.run { "site:$this ${targeting.subcategoryName}" }

            // If both sources are missing or blank, no content url is set.
            if(!url.isNullOrBlank()){
                builder.setContentUrl(url)
            }

            // Per-ad advice entries come from AdTargeting and are added after all app-wide keys.
            targeting.advice.entries.forEach {
                builder.addCustomTargeting(it.key, it.value)
            }

            return builder.build()
        }

        companion object {
            private const val DMA_KEY = "appDMA"
            private const val POSTAL_CODE_KEY = "postalCode"
            private const val APP_NAME_KEY = "appName"
            private const val APP_ID_KEY = "appId"
            private const val CATEGORY_NAME = "category"
            private const val SUBCATEGORY_NAME = "subcategory"
            private const val LATITUDE_KEY = "lat"
            private const val LONGITUDE_KEY = "long"
            private const val GOOGLE_USER_AD_KEY = "maid"

        }
    }

    /**
     * Accepts only DFP configs; any other AdNetworkConfig falls through to the
     * IllegalStateException.
     */
    class Factory(private val settings: SettingRetriever) : AdManager.NetworkFactory {
        override fun createNetwork(
            networkConfig: AdNetworkConfig,
            headerNetworks: Map<String, HeaderNetwork>
        ): AdNetwork {
            return (networkConfig as? AdNetworkConfig.DFP)?.let {
                // Both flags are parsed from string settings, and a missing setting means false.
                val enableNcTesting =
                    settings.getSettingForKey(
                        "SETTING_NC_AB_SEG",
                        RxDataUtils.STRING_AS_BOOLEAN
                    ).or(false)
                val enableAdomikGroups =
                    settings.getSettingForKey(
                        "SETTING_ADOMIK_GROUPS",
                        RxDataUtils.STRING_AS_BOOLEAN
                    ).or(false)

                // Its segments are copied into Advice once, so they stay fixed for this network.
                val segmentationManager = SegmentationManager(enableNcTesting, enableAdomikGroups)

                val dma = settings.getSettingForKey("DMA").or(Advice.UNKNOWN_VALUE)
                val postalCode = settings.getSettingForKey("DEFAULT_ZIPCODE").or(Advice.UNKNOWN_VALUE)
                val appName = settings.getSettingForKey("name").or(Advice.UNKNOWN_VALUE)
                val appId = settings.getSettingForKey("id").or(Advice.UNKNOWN_VALUE)

                val advice =
                    Advice(dma, postalCode, appName, appId, segmentationManager.segments)
                val fullSiteUrl = settings.getSettingForKey("FULL_SITE_URL").orNull()
                val siteDomain = fullSiteUrl?.toHttpUrlOrNull()?.host

                // A9 is used only when headerNetworkId is set and maps to an A9HeaderNetwork;
                // other header network types are ignored.
                val a9 =
                    (it.headerNetworkId?.run { headerNetworks[this] } as? A9HeaderNetwork)

                Timber.v("Creating DFP network for adunitId ${it.id} with a9 network $a9")
                GamAdNetwork(
                    it.adUnitId,
                    it.appOpenTemplateId,
                    it.bannerRotationDelay,
                    it.timeOut,
                    RequestBuilder(it.attachAdId, it.attachLocation, advice, siteDomain, a9)
                )
            } ?: throw IllegalStateException("Unable to create DFP network from config $networkConfig")
        }
    }
}
