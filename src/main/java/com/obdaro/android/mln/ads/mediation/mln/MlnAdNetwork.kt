/*
 * Turns a screen context into an ad request for this ad network, or returns null and logs at debug
 * level when the context is not served. Factory checks that the config is the MLN variant, builds
 * one MlnAdService from its request, impression and click URLs, and hands it to MlnAdNetwork with
 * the configured timeout and banner rotation delay. Every request this network creates shares that
 * one service and timeout. Banner, app-open and stream requests are each limited to their own
 * contexts.
 */
package com.obdaro.android.mln.ads.mediation.mln

import com.obdaro.ads.config.AdNetworkConfig
import com.obdaro.ads.config.AdNetworkParameter
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.android.mln.ads.headerbid.HeaderNetwork
import com.obdaro.android.mln.ads.mediation.AdManager
import com.obdaro.android.mln.ads.mediation.AdNetwork
import com.obdaro.android.mln.ads.mediation.AdRequest
import com.obdaro.android.mln.ads.networks.mln.MlnAdService
import com.obdaro.mlndata.network.OkNetwork
import timber.log.Timber

class MlnAdNetwork(private val adService: MlnAdService, private val rotationDelay: Int, private val timeOut: Int) : AdNetwork.Banner, AdNetwork.AppOpen, AdNetwork.Stream {

    /**
     * Every context except APP_OPEN and MEDIA gets a banner request. For example, CATEGORY yields
     * an MlnBannerRequest that carries the configured rotation delay.
     */
    override fun createBannerRequest(contextId: ContextId, param: AdNetworkParameter?): AdRequest.Banner? = when (contextId) {
        ContextId.APP_OPEN,
        ContextId.MEDIA -> null.also { Timber.d("Unable to create banner request for %s", contextId) }
        else -> MlnBannerRequest(timeOut, adService, rotationDelay)
    }

    /**
     * APP_OPEN is the only context that gets an app-open request.
     */
    override fun createAppOpenRequest(contextId: ContextId, param: AdNetworkParameter?): AdRequest.AppOpen? = when (contextId) {
        ContextId.APP_OPEN -> MlnAppOpenRequest(timeOut, adService)
        else -> null.also { Timber.d("Unable to create native request for contextId %s", contextId) }
    }

    /**
     * The context picks the stream layout: FRONT_PAGE gets BOX, CATEGORY gets FEED, and any other
     * context gets null.
     */
    override fun createStreamRequest(contextId: ContextId, param: AdNetworkParameter?): AdRequest.Stream? = when (contextId) {
        ContextId.FRONT_PAGE -> MlnStreamRequest(timeOut, adService, MlnStreamRequest.StreamType.BOX)
        ContextId.CATEGORY -> MlnStreamRequest(timeOut, adService, MlnStreamRequest.StreamType.FEED)
        else -> null.also { Timber.d("Unable to create stream request for contextId %s", contextId) }
    }

    class Factory(private val network: OkNetwork) : AdManager.NetworkFactory {

        override fun createNetwork(networkConfig: AdNetworkConfig, headerNetworks: Map<String, HeaderNetwork>): AdNetwork {
            // A config of any other type throws IllegalStateException through error(), so this
            // factory must only receive MLN configs.
            val mlnConfig = (networkConfig as? AdNetworkConfig.MLN) ?: error("Unable to cast network config to MLN $networkConfig")
            val service = MlnAdService(network, mlnConfig.requestUrl, mlnConfig.impressionUrl, mlnConfig.clickUrl)
            return MlnAdNetwork(service, mlnConfig.bannerRotationDelay, mlnConfig.timeOut)
        }
    }
}
