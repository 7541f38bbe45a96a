/*
 * Builds a Nativo stream network from its config, and answers only category contexts with a
 * request that carries the section URL map and the timeout. Its Factory initializes the Nativo SDK
 * with the application context before it casts the config. The companion checks a mediator's
 * waterfall for Nativo requests and mirrors the SDK's developer-log flag.
 */
package com.obdaro.android.mln.ads.mediation.nativo

import android.content.Context
import com.obdaro.ads.config.AdNetworkConfig
import com.obdaro.ads.config.AdNetworkParameter
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.android.mln.ads.headerbid.HeaderNetwork
import com.obdaro.android.mln.ads.mediation.AdManager
import com.obdaro.android.mln.ads.mediation.AdMediator
import com.obdaro.android.mln.ads.mediation.AdNetwork
import com.obdaro.android.mln.ads.mediation.AdRequest
import com.google.common.base.MoreObjects
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import net.nativo.sdk.NativoSDK
import net.nativo.sdk.ntvutils.NtvAppSettings

class NativoAdNetwork(val config: AdNetworkConfig.Nativo) : AdNetwork.Stream {
    override fun createStreamRequest(contextId: ContextId, param: AdNetworkParameter?): AdRequest.Stream? {
        return when (contextId) {
            // Every other context yields null, so no Nativo request is created for it.
            ContextId.CATEGORY -> NativoAdRequest(config.sectionUrls, config.timeOut)
            else -> null
        }
    }

    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
            .add("config", config)
            .toString()
    }

    companion object {
        /**
         * True once any waterfall entry is a NativoAdRequest; an empty waterfall gives false.
         */
        fun requiresTracker(requester: AdMediator<*>): Boolean = requester.waterfall.any {
            it is NativoAdRequest
        }

        var isLoggingEnabled: Boolean
            get() = NtvAppSettings.getInstance().isDevLogsEnabled
            set(value) {
                // Calls the SDK only when the value differs, so repeated equal sets do nothing.
                if (NtvAppSettings.getInstance().isDevLogsEnabled != value) {
                    NtvAppSettings.getInstance().enableDevLogs(value)
                }
            }
    }

    class Factory(context: Context) : AdManager.NetworkFactory {
        /**
         * Weakly held, so it can read null after collection; createNetwork then throws
         * IllegalStateException before it looks at the config.
         */
        private val contextRef by WeakRef(context.applicationContext)
        override fun createNetwork(networkConfig: AdNetworkConfig, headerNetworks: Map<String, HeaderNetwork>): AdNetwork {
            checkNotNull(contextRef) { "Unable to initialize Nativo network after context has been GCed" }.run {
                NativoSDK.getInstance().init(this)
            }
            return checkNotNull(networkConfig as? AdNetworkConfig.Nativo) {
                "Unable to create nativo network from config $networkConfig"
            }.run {
                NativoAdNetwork(this)
            }
        }
    }
}
