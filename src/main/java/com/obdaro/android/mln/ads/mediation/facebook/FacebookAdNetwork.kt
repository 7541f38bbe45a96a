/*
 * Builds Facebook Audience Network ad requests for this app's ad mediation. The Factory first
 * checks that the config is the Facebook variant and that a context is still available. It then
 * initializes the SDK with the application context, turns off video autoplay, and enables Limited
 * Data Use when the RDP value is 1. Finally it creates a network from the config's placement and
 * timeout. That network returns stream requests only for front-page and category contexts, and
 * mixed requests only for article contexts.
 */
package com.obdaro.android.mln.ads.mediation.facebook

import android.content.Context

import com.obdaro.ads.config.AdNetworkConfig
import com.obdaro.ads.config.AdNetworkParameter
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.android.mln.ads.headerbid.HeaderNetwork
import com.obdaro.android.mln.ads.mediation.AdManager
import com.obdaro.android.mln.ads.mediation.AdNetwork
import com.obdaro.android.mln.ads.mediation.AdRequest
import com.obdaro.android.mln.ads.mediation.AdUtils
import com.facebook.ads.AdSettings
import com.facebook.ads.AudienceNetworkAds
import com.google.common.base.MoreObjects
import com.ixrotor.android.mln.kotlin.extensions.WeakRef

import timber.log.Timber

class FacebookAdNetwork(
    val placementId: String,
    val timeOut: Int
) : AdNetwork.Stream,
    AdNetwork.MixedMode {
    /**
     * Any context other than FRONT_PAGE or CATEGORY yields null, so Facebook has no stream request
     * there; param is ignored.
     */
    override fun createStreamRequest(contextId: ContextId, param: AdNetworkParameter?): AdRequest.Stream? {
        return when (contextId) {
            ContextId.FRONT_PAGE, ContextId.CATEGORY -> {
                FacebookStreamAdRequest(placementId, timeOut)
            }
            else -> null
        }
    }

    /**
     * Only ARTICLE yields a mixed request; every other context gets null, and param is unused.
     */
    override fun createMixedRequest(contextId: ContextId, param: AdNetworkParameter?): AdRequest.MixedMode? {
        return when (contextId) {
            ContextId.ARTICLE -> FacebookMixedAdRequest(placementId, timeOut)
            else -> null
        }
    }

    /**
     * Only placementId is printed; timeOut is left out.
     */
    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
            .add("placementId", placementId)
            .toString()
    }

    class Factory(context: Context) : AdManager.NetworkFactory {
        /**
         * The context is read through a WeakRef delegate, so reading it may give null, which
         * createNetwork turns into an exception.
         */
        private val contextRef by WeakRef(context)
        override fun createNetwork(networkConfig: AdNetworkConfig, headerNetworks: Map<String, HeaderNetwork>): AdNetwork {
            // A config of the wrong type throws instead of returning a fallback network.
            val facebook = networkConfig as? AdNetworkConfig.Facebook
                    ?: throw IllegalStateException("Unable to create FacebookAdNetwork from $networkConfig")

            val context = contextRef ?: throw IllegalStateException("Unable to initialize facebook without a valid context")
            // SDK initialization and the settings below run again each time the factory creates a
            // network.
            AudienceNetworkAds.initialize(context.applicationContext)
            Timber.d("Configuring facebook settings")
            AdSettings.setVideoAutoplay(false)
            AdSettings.setVideoAutoplayOnMobile(false)
            val rdpValue: Int = AdUtils.getGoogleRDPValue(context)
            // Only an RDP value of exactly 1 enables LDU; any other value leaves the data
            // processing options unchanged here.
            if (rdpValue == 1) {
                Timber.v("Facebook Ads: Limited Data Use (LDU) enabled")
                AdSettings.setDataProcessingOptions(arrayOf("LDU"), 1, 1000)
            }
            return FacebookAdNetwork(facebook.placement, facebook.timeOut)
        }
    }
}
