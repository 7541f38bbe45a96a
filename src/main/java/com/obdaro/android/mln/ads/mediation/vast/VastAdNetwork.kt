/*
 * Builds a VAST video network from configuration. The nested Factory casts the generic config to
 * the VAST variant and looks up an optional header network by id. The resulting network shares one
 * AdTag for the tag URL, plus any A9 network, with every request it creates.
 */
package com.obdaro.android.mln.ads.mediation.vast

import com.obdaro.ads.config.AdNetworkConfig
import com.obdaro.ads.config.AdNetworkParameter
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.android.mln.ads.headerbid.HeaderNetwork
import com.obdaro.android.mln.ads.headerbid.a9.A9HeaderNetwork
import com.obdaro.android.mln.ads.mediation.AdManager
import com.obdaro.android.mln.ads.mediation.AdNetwork
import com.obdaro.android.mln.ads.mediation.AdRequest
import com.obdaro.android.mln.ads.networks.vast.AdTag
import timber.log.Timber

class VastAdNetwork(
        tagUrl : String,
        private val a9 : A9HeaderNetwork? //Optional param for a9
) : AdNetwork.Video {
    private val adTag = AdTag(tagUrl)

    override fun createVideoRequest(contextId : ContextId, param : AdNetworkParameter?) : AdRequest.Video? {
        return when (contextId) {
            // Only the media context yields a request; every other context logs and returns null,
            // so the caller gets no request.
            ContextId.MEDIA -> VastAdRequest(adTag, a9)
            else -> {
                Timber.d("Unable to create PreRoll request for context " + contextId)
                return null
            }
        }
    }

    class Factory : AdManager.NetworkFactory {
        override fun createNetwork(
                networkConfig : AdNetworkConfig,
                headerNetworks : Map<String, HeaderNetwork>
        ) : AdNetwork {
            // Any other config variant is a setup error and throws instead of producing a network.
            val config = networkConfig as? AdNetworkConfig.Vast
                    ?: throw IllegalStateException("Unable to create VAST network from config $networkConfig")

            // A missing id, an unknown id or a header network of another type all leave a9 null,
            // so requests then run without A9 parameters.
            val a9 = config.headerNetworkId?.let { headerNetworkId ->
                headerNetworks[headerNetworkId]
            } as? A9HeaderNetwork

            return VastAdNetwork(
                    tagUrl = config.url,
                    a9 = a9
            )
        }
    }
}
