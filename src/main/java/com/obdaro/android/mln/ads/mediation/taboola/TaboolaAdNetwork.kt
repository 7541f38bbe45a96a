/*
 * Supplies Taboola as a related-content network. FACTORY accepts only Taboola configs and wraps
 * them, and the network answers only article contexts with a TaboolaAdRequest built from the same
 * config. The CCPA key constant is read by the widget setup when it passes the tracking flag.
 */
package com.obdaro.android.mln.ads.mediation.taboola

import com.obdaro.ads.config.AdNetworkConfig
import com.obdaro.ads.config.AdNetworkParameter
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.android.mln.ads.headerbid.HeaderNetwork
import com.obdaro.android.mln.ads.mediation.AdManager
import com.obdaro.android.mln.ads.mediation.AdNetwork
import com.obdaro.android.mln.ads.mediation.AdRequest
import timber.log.Timber

class TaboolaAdNetwork(private val config: AdNetworkConfig.Taboola) : AdNetwork.Related {

    internal object FACTORY : AdManager.NetworkFactory {
        override fun createNetwork(networkConfig: AdNetworkConfig, headerNetworks: Map<String, HeaderNetwork>): AdNetwork {
            return when (networkConfig) {
                is AdNetworkConfig.Taboola -> {
                    Timber.d("Configuring Taboola Network")
                    TaboolaAdNetwork(networkConfig)
                }
                else -> throw IllegalStateException("Unable to create TaboolaAdNetwork from $networkConfig")
            }
        }
    }

    companion object {
        const val TABOOLA_CCPA_KEY = "cdns"//Cal Do Not Sell
    }

    override fun createRelatedRequest(contextId: ContextId, param: AdNetworkParameter?): AdRequest.Related? {
        return when (contextId) {
            ContextId.ARTICLE -> TaboolaAdRequest(config)
            else -> {
                // Other contexts are logged at debug level and get null, so no Taboola request
                // exists for them.
                Timber.d("Unable to create taboola request for contextId %s", contextId)
                null
            }
        }
    }
}
