/*
 * AdManager turns an AdConfiguration into live network objects once, during construction, and then
 * builds AdMediator instances for each placement on demand. Header networks are built first from
 * the factories in Config, keyed by HeaderNetworkType. Ad networks are built next from their own
 * factories, and each factory receives the finished header-network map, so this order of property
 * initializers must be kept. Each create*Mediator method looks up the placement for a context,
 * walks its networkOrder, keeps only networks that implement the needed capability and return a
 * request, and wraps those requests in a mediator. The throwOnError setting chooses between
 * failing construction and logging and skipping a config that cannot be built.
 */
package com.obdaro.android.mln.ads.mediation

import com.obdaro.ads.config.AdConfiguration
import com.obdaro.ads.config.AdNetworkConfig
import com.obdaro.ads.config.AdNetworkParameter
import com.obdaro.ads.config.HeaderNetworkConfig
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.ads.config.constants.HeaderNetworkType
import com.obdaro.ads.config.constants.NetworkType
import com.obdaro.ads.config.constants.PlacementId
import com.obdaro.android.mln.ads.headerbid.HeaderNetwork
import kotlin.jvm.JvmStatic
import timber.log.Timber

/**
 * Registry of Ad Networks that knows how to create [AdMediator] instances for a particular context and placement based on its Ad Configuration
 */
class AdManager private constructor(
        val adConfiguration: AdConfiguration,
        managerConfig: Config,
        baseNetworks: Map<String, AdNetwork> = mapOf()
) {
    /**
     * The manager looks up this factory by the config's HeaderNetworkType. A null return is
     * handled the same way as a missing factory: it either throws or logs and drops the config.
     */
    interface HeaderNetworkFactory {
        /**
         * Create and return the Header Network
         * If HeaderNetworkConfig/HeaderNetworkType can't be supported, return null
         */
        fun createHeaderNetwork(headerConfig: HeaderNetworkConfig): HeaderNetwork?
    }
    /**
     * The headerNetworks argument is the map the manager has already built, keyed by header config
     * id. A network can therefore be linked to header bidders that were created successfully.
     */
    interface NetworkFactory {
        /**
         * Create and return the Ad Network
         * If AdNetworkConfig/NetworkType can't be supported, return null
         */
        fun createNetwork(networkConfig: AdNetworkConfig, headerNetworks: Map<String, HeaderNetwork>): AdNetwork?

    }

    /**
     * The manager reads this only inside its initializers, because managerConfig is a constructor
     * parameter and not a property. Changing the maps or the flag after construction has no effect
     * on a manager that already exists.
     */
    data class Config(
            val headerFactories: MutableMap<HeaderNetworkType, HeaderNetworkFactory> = LinkedHashMap(),
            val networkFactories: MutableMap<NetworkType, NetworkFactory> = LinkedHashMap(),
            var throwOnError: Boolean = false
    )

    /**
     * The flag is copied into a field because the header and ad network initializers below both
     * read it, and managerConfig cannot be reached after construction.
     */
    private val throwOnError: Boolean = managerConfig.throwOnError

    /**
     * Each header config becomes an id-to-network pair, or it is dropped. For example, with two
     * configs where only one type has a factory, the map holds one entry and one error is logged.
     * If two configs share an id, toMap keeps the later one.
     */
    private val headerNetworks: Map<String, HeaderNetwork> = adConfiguration.headerNetworks.values.mapNotNull {
        val factory = managerConfig.headerFactories.get(it.type)
        val headerNetwork = factory?.createHeaderNetwork(it)
        if (headerNetwork != null) {
            Timber.d("Created header network for %s : %s",it.id, headerNetwork)
            it.id to headerNetwork
        } else if (throwOnError) {
            throw IllegalStateException("No Factory found to create header network for config "+it)
        } else {
            Timber.e("No Factory found to create header network for config "+it)
            null
        }
    }.toMap()

    /**
     * In Map.plus the right-hand side wins, so a configured network with the same id as one in
     * baseNetworks replaces it. This line reads headerNetworks, which is why it must stay below
     * that property. Otherwise it would see the value before it is initialized.
     */
    private val adNetworks: Map<String, AdNetwork> = baseNetworks + adConfiguration.adNetworks.values.mapNotNull {
        val factory = managerConfig.networkFactories.get(it.type)
        // When no factory exists for the type, the safe call leaves adNetwork null. A missing
        // factory and a factory that rejects the config therefore take the same branch below.
        val adNetwork = factory?.createNetwork(it, headerNetworks)
        if (adNetwork != null) {
            Timber.d("Created ad network for %s : %s",it.id, adNetwork)
            it.id to adNetwork
        } else if (throwOnError) {
            throw IllegalStateException("No Factory found to create network ${it.id} of type ${it.type} for config "+it)
        } else {
            Timber.e("No Factory found to create network ${it.id} of type ${it.type} for config "+it)
            null
        }
    }.toMap()

    /**
     * Property initializers and init blocks run in textual order, so both maps are filled by this
     * point. Parse errors are only logged here, even when throwOnError is set. The flag only
     * affects how each error is formatted.
     */
    init {
        Timber.i("Created AdManager with ${adNetworks.size} networks: ${adNetworks.keys} (header bidding ${headerNetworks.keys})")
        if (adConfiguration.parseErrors.isNotEmpty()) {
            Timber.w("AdConfig has ${adConfiguration.parseErrors.size} parse errors")
            adConfiguration.parseErrors.forEach {
                Timber.v(it.asDisplayable(throwOnError))
            }
        }
    }

    /**
     * Requests follow networkOrder. A network whose id is unknown, or which is not
     * AppOpen-capable, is skipped with a debug log. A network that returns a null request is
     * skipped with a warning. For example, with order [a, b, c], where b is unknown and c returns
     * null, the mediator gets only a's request and the log shows [a]. An empty networkOrder gives
     * a mediator with no requests.
     */
    fun createAppOpenMediator(contextId: ContextId, targeting: AdTargeting): AdMediator<AdResponse.AppOpen> {
        val placementId = PlacementId.APP_OPEN
        val placement = adConfiguration.getPlacement(contextId, placementId)

        // This list is used only for the summary log. It records the ids that actually produced a
        // request, in mediation order.
        val networkIds = mutableListOf<String>()
        val requestList = placement.networkOrder.mapNotNull {
            // The safe cast gives null both for an id with no network and for a network lacking
            // this capability. Both cases therefore log "isn't supported".
            val adNetwork = adNetworks.get(it.id) as? AdNetwork.AppOpen
            if (adNetwork == null) {
                Timber.d("Network ${it.id} isn't supported")
                null
            } else {
                // The per-entry requestParameter lets the same network be configured differently
                // for each placement.
                val request = adNetwork.createAppOpenRequest(contextId, it.requestParameter)
                if (request != null) {
                    networkIds.add(it.id)
                } else {
                    Timber.w("AdNetwork %s doesn't support %s ads for contextId %s",adNetwork, AdNetwork.AppOpen::class.java.simpleName, contextId)
                }
                request
            }
        }

        // The caller's targeting is combined with the placement's configured targeting, together
        // with the context and placement ids, before it goes to the mediator.
        val mergedTargeting = targeting.withAdvice(contextId, placementId, placement.targeting)
        val mediator = AdMediator(requestList, mergedTargeting)
        Timber.i("Created %s mediator for %s.%s with networks %s", AdNetwork.AppOpen::class.java.simpleName, contextId, placementId, networkIds)
        return mediator
    }

    /**
     * This follows the same steps as the app-open method, using the IN_STREAM placement and
     * networks implementing AdNetwork.Stream.
     */
    fun createStreamMediator(contextId: ContextId, targeting: AdTargeting): AdMediator<AdResponse.Stream> {
        val placementId = PlacementId.IN_STREAM
        val placement = adConfiguration.getPlacement(contextId, placementId)

        val networkIds = mutableListOf<String>()
        val requestList = placement.networkOrder.mapNotNull {
            val adNetwork = adNetworks.get(it.id) as? AdNetwork.Stream
            if (adNetwork == null) {
                Timber.d("Network ${it.id} isn't supported")
                null
            } else {
                val request = adNetwork.createStreamRequest(contextId, it.requestParameter)
                if (request != null) {
                    networkIds.add(it.id)
                } else {
                    Timber.w("AdNetwork %s doesn't support %s ads for contextId %s",adNetwork, AdNetwork.Stream::class.java.simpleName, contextId)
                }
                request
            }
        }

        val mergedTargeting = targeting.withAdvice(contextId, placementId, placement.targeting)
        val mediator = AdMediator(requestList, mergedTargeting)
        Timber.i("Created %s mediator for %s.%s with networks %s", AdNetwork.Stream::class.java.simpleName, contextId, placementId, networkIds)
        return mediator
    }

    /**
     * This follows the same steps for the BANNER placement, using networks implementing
     * AdNetwork.Banner.
     */
    fun createBannerMediator(contextId: ContextId, targeting: AdTargeting): AdMediator<AdResponse.Banner> {
        val placementId = PlacementId.BANNER
        val placement = adConfiguration.getPlacement(contextId, placementId)

        val networkIds = mutableListOf<String>()
        val requestList = placement.networkOrder.mapNotNull {
            val adNetwork = adNetworks.get(it.id) as? AdNetwork.Banner
            if (adNetwork == null) {
                Timber.d("Network ${it.id} isn't supported")
                null
            } else {
                val request = adNetwork.createBannerRequest(contextId, it.requestParameter)
                if (request != null) {
                    networkIds.add(it.id)
                } else {
                    Timber.w("AdNetwork %s doesn't support %s ads for contextId %s",adNetwork, AdNetwork.Banner::class.java.simpleName, contextId)
                }
                request
            }
        }

        val mergedTargeting = targeting.withAdvice(contextId, placementId, placement.targeting)
        val mediator = AdMediator(requestList, mergedTargeting)
        Timber.i("Created %s mediator for %s.%s with networks %s", AdNetwork.Banner::class.java.simpleName, contextId, placementId, networkIds)
        return mediator
    }

    /**
     * The bottom, footer and fold methods all use MixedMode networks and createMixedRequest, and
     * they differ only in PlacementId. One network can serve all three, with a separate
     * networkOrder and requestParameter from each placement.
     */
    fun createBottomMediator(contextId: ContextId, targeting: AdTargeting): AdMediator<AdResponse.Mixed> {
        val placementId = PlacementId.BOTTOM
        val placement = adConfiguration.getPlacement(contextId, placementId)

        val networkIds = mutableListOf<String>()
        val requestList = placement.networkOrder.mapNotNull {
            val adNetwork = adNetworks.get(it.id) as? AdNetwork.MixedMode
            if (adNetwork == null) {
                Timber.d("Network ${it.id} isn't supported")
                null
            } else {
                val request = adNetwork.createMixedRequest(contextId, it.requestParameter)
                if (request != null) {
                    networkIds.add(it.id)
                } else {
                    Timber.w("AdNetwork %s doesn't support %s ads for contextId %s",adNetwork, AdNetwork.MixedMode::class.java.simpleName, contextId)
                }
                request
            }
        }

        val mergedTargeting = targeting.withAdvice(contextId, placementId, placement.targeting)
        val mediator = AdMediator(requestList, mergedTargeting)
        Timber.i("Created %s mediator for %s.%s with networks %s", AdNetwork.MixedMode::class.java.simpleName, contextId, placementId, networkIds)
        return mediator
    }

    /**
     * This follows the same steps as createBottomMediator, with the FOOTER placement's order and
     * targeting.
     */
    fun createFooterMediator(contextId: ContextId, targeting: AdTargeting): AdMediator<AdResponse.Mixed> {
        val placementId = PlacementId.FOOTER
        val placement = adConfiguration.getPlacement(contextId, placementId)

        val networkIds = mutableListOf<String>()
        val requestList = placement.networkOrder.mapNotNull {
            val adNetwork = adNetworks.get(it.id) as? AdNetwork.MixedMode
            if (adNetwork == null) {
                Timber.d("Network ${it.id} isn't supported")
                null
            } else {
                val request = adNetwork.createMixedRequest(contextId, it.requestParameter)
                if (request != null) {
                    networkIds.add(it.id)
                } else {
                    Timber.w("AdNetwork %s doesn't support %s ads for contextId %s",adNetwork, AdNetwork.MixedMode::class.java.simpleName, contextId)
                }
                request
            }
        }

        val mergedTargeting = targeting.withAdvice(contextId, placementId, placement.targeting)
        val mediator = AdMediator(requestList, mergedTargeting)
        Timber.i("Created %s mediator for %s.%s with networks %s", AdNetwork.MixedMode::class.java.simpleName, contextId, placementId, networkIds)
        return mediator
    }

    /**
     * This follows the same steps as createBottomMediator, with the FOLD placement's order and
     * targeting.
     */
    fun createFoldMediator(contextId: ContextId, targeting: AdTargeting): AdMediator<AdResponse.Mixed> {
        val placementId = PlacementId.FOLD
        val placement = adConfiguration.getPlacement(contextId, placementId)

        val networkIds = mutableListOf<String>()
        val requestList = placement.networkOrder.mapNotNull {
            val adNetwork = adNetworks.get(it.id) as? AdNetwork.MixedMode
            if (adNetwork == null) {
                Timber.d("Network ${it.id} isn't supported")
                null
            } else {
                val request = adNetwork.createMixedRequest(contextId, it.requestParameter)
                if (request != null) {
                    networkIds.add(it.id)
                } else {
                    Timber.w("AdNetwork %s doesn't support %s ads for contextId %s",adNetwork, AdNetwork.MixedMode::class.java.simpleName, contextId)
                }
                request
            }
        }

        val mergedTargeting = targeting.withAdvice(contextId, placementId, placement.targeting)
        val mediator = AdMediator(requestList, mergedTargeting)
        Timber.i("Created %s mediator for %s.%s with networks %s", AdNetwork.MixedMode::class.java.simpleName, contextId, placementId, networkIds)
        return mediator
    }


    /**
     * This follows the same steps for the RELATED placement, using networks implementing
     * AdNetwork.Related.
     */
    fun createRelatedMediator(contextId: ContextId, targeting: AdTargeting): AdMediator<AdResponse.Related> {
        val placementId = PlacementId.RELATED
        val placement = adConfiguration.getPlacement(contextId, placementId)

        val networkIds = mutableListOf<String>()
        val requestList = placement.networkOrder.mapNotNull {
            val adNetwork = adNetworks.get(it.id) as? AdNetwork.Related
            if (adNetwork == null) {
                Timber.d("Network ${it.id} isn't supported")
                null
            } else {
                val request = adNetwork.createRelatedRequest(contextId, it.requestParameter)
                if (request != null) {
                    networkIds.add(it.id)
                } else {
                    Timber.w("AdNetwork %s doesn't support %s ads for contextId %s",adNetwork, AdNetwork.Related::class.java.simpleName, contextId)
                }
                request
            }
        }

        val mergedTargeting = targeting.withAdvice(contextId, placementId, placement.targeting)
        val mediator = AdMediator(requestList, mergedTargeting)
        Timber.i("Created %s mediator for %s.%s with networks %s", AdNetwork.Related::class.java.simpleName, contextId, placementId, networkIds)
        return mediator
    }

    /**
     * This follows the same steps for the VIDEO placement, using networks implementing
     * AdNetwork.Video.
     */
    fun createVideoMediator(contextId: ContextId, targeting: AdTargeting): AdMediator<AdResponse.Video> {
        val placementId = PlacementId.VIDEO
        val placement = adConfiguration.getPlacement(contextId, placementId)

        val networkIds = mutableListOf<String>()
        val requestList = placement.networkOrder.mapNotNull {
            val adNetwork = adNetworks.get(it.id) as? AdNetwork.Video
            if (adNetwork == null) {
                Timber.d("Network ${it.id} isn't supported")
                null
            } else {
                val request = adNetwork.createVideoRequest(contextId, it.requestParameter)
                if (request != null) {
                    networkIds.add(it.id)
                } else {
                    Timber.w("AdNetwork %s doesn't support %s ads for contextId %s",adNetwork, AdNetwork.Video::class.java.simpleName, contextId)
                }
                request
            }
        }

        val mergedTargeting = targeting.withAdvice(contextId, placementId, placement.targeting)
        val mediator = AdMediator(requestList, mergedTargeting)
        Timber.i("Created %s mediator for %s.%s with networks %s", AdNetwork.Video::class.java.simpleName, contextId, placementId, networkIds)
        return mediator
    }



    /**
     * This is a generic form of the steps in each create*Mediator method. Because NETWORK is
     * reified, the as? cast checks the real type at runtime, and the log can name the capability
     * class. The create lambda has NETWORK as its receiver, so a call site can pass one of the
     * network's request methods.
     */
    private inline fun <reified NETWORK: AdNetwork, AD, REQ>mediate(contextId: ContextId, placementId: PlacementId, targeting: AdTargeting, create: NETWORK.(ContextId, AdNetworkParameter?) -> REQ?): AdMediator<AD> where REQ: AdRequest<AD> {
        val placement = adConfiguration.getPlacement(contextId, placementId)

        val networkIds = mutableListOf<String>()
        val requestList = placement.networkOrder.mapNotNull {
            // Without reified this cast would be unchecked. With it, networks lacking the
            // capability are filtered out here, as in the explicit methods.
            val adNetwork = adNetworks.get(it.id) as? NETWORK
            if (adNetwork == null) {
                Timber.d("Network ${it.id} isn't supported")
                null
            } else {
                // with makes the cast network the receiver, so create runs as if it were a method
                // on that network.
                val request = with(adNetwork) { create(contextId, it.requestParameter) }
                if (request != null) {
                    networkIds.add(it.id)
                } else {
                    Timber.w("AdNetwork %s doesn't support %s ads for contextId %s",adNetwork, NETWORK::class.java.simpleName, contextId)
                }
                request
            }
        }

        val mergedTargeting = targeting.withAdvice(contextId, placementId, placement.targeting)
        // The request list is typed by REQ, which is bounded to AdRequest<AD>, so it matches the
        // mediator's AD type.
        val mediator = AdMediator<AD>(requestList, mergedTargeting)
        Timber.i("Created %s mediator for %s.%s with networks %s", NETWORK::class.java.simpleName, contextId, placementId, networkIds)
        return mediator
    }

    /**
     * Both factory methods leave baseNetworks at its default empty map, so every network comes
     * from the configuration and its factories.
     */
    companion object {
        /**
         * JvmStatic exposes this overload to Java as AdManager.create, without going through
         * Companion.
         */
        @JvmStatic
        fun create(adConfiguration: AdConfiguration, config: Config): AdManager {
            return AdManager(adConfiguration, config)
        }
        /**
         * Builds a default Config and lets the block fill in factories and flags.
         */
        fun create(adConfiguration: AdConfiguration, block: Config.()-> Unit): AdManager {
            // Config() starts with empty factory maps and throwOnError false. The block must
            // register every factory here, because the constructor builds all networks at once and
            // never reads Config again.
            return AdManager(adConfiguration, Config().apply(block))
        }
    }
}
