/*
 * Capability interfaces for ad networks: a network implements one per ad kind it serves. Each
 * takes the screen context and an optional config parameter and returns a typed AdRequest, or null
 * to sit out that context.
 */
package com.obdaro.android.mln.ads.mediation

import com.obdaro.ads.config.AdNetworkParameter
import com.obdaro.ads.config.constants.ContextId

/**
 * An ad network registered with [AdManager]. What it can serve is told by the nested capability
 * interfaces; each create function returns null when the network offers no such ad in [ContextId].
 */
interface AdNetwork {

    /**
     * The interfaces are independent, so one class may implement several of them.
     */
    interface AppOpen : AdNetwork {
        fun createAppOpenRequest(contextId: ContextId, param: AdNetworkParameter?): AdRequest.AppOpen?
    }

    interface Stream : AdNetwork {
        fun createStreamRequest(contextId: ContextId, param: AdNetworkParameter?): AdRequest.Stream?
    }

    interface Banner : AdNetwork {
        fun createBannerRequest(contextId: ContextId, param: AdNetworkParameter?): AdRequest.Banner?
    }

    interface MixedMode : AdNetwork {
        fun createMixedRequest(contextId: ContextId, param: AdNetworkParameter?): AdRequest.MixedMode?
    }

    interface Related : AdNetwork {
        fun createRelatedRequest(contextId: ContextId, param: AdNetworkParameter?): AdRequest.Related?
    }

    interface Video : AdNetwork {
        fun createVideoRequest(contextId: ContextId, param: AdNetworkParameter?): AdRequest.Video?
    }
}
