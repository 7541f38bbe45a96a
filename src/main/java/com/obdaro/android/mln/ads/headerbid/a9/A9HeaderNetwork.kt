/*
 * Requests A9 header bids and turns them into ad request inputs. Factory checks that the config is
 * the A9 type, sets the SDK's process-wide registration options, and builds an instance holding
 * the slot UUIDs keyed by A9 ad size. createDfpRequest matches display sizes to slots, and
 * createVastRequest uses the video slot. Both go through createLoader, which wraps the
 * callback-based DTBAdRequest in an rx Single with a three-second timeout. An empty size list, a
 * no-fill, an error or a timeout falls back to a bare builder or an empty map, so bidding problems
 * do not fail the caller's Single.
 */
package com.obdaro.android.mln.ads.headerbid.a9

import android.content.Context

import com.amazon.device.ads.AdError
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.amazon.device.ads.DTBAdUtil
import com.amazon.device.ads.MRAIDPolicy
import com.obdaro.ads.config.HeaderNetworkConfig
import com.obdaro.android.mln.ads.headerbid.HeaderNetwork
import com.obdaro.android.mln.ads.mediation.AdManager
import com.obdaro.android.mln.ads.mediation.AdUtils
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.ixrotor.android.mln.kotlin.extensions.WeakRef

import java.util.concurrent.TimeUnit

import org.json.JSONObject

import rx.Single
import rx.SingleSubscriber

import timber.log.Timber

class A9HeaderNetwork(
    private val slots: Map<HeaderNetworkConfig.A9.AdSize, String>
) : HeaderNetwork {

    fun createDfpRequest(
        context: Context,
        adSizeList: Iterable<AdSize>
    ): Single<AdManagerAdRequest.Builder> {
        val pubSetting = JSONObject().apply {
            put(AdUtils.a9PrivacyKey, AdUtils.getA9PrivacyString(context))
        }
        // Sizes other than BANNER and MEDIUM_RECTANGLE, and sizes with no configured slot, are
        // dropped. For [BANNER, LEADERBOARD] with only a BANNER slot, one DTBAdSize is built.
        return adSizeList.mapNotNull {
            val a9Key = when (it) {
                AdSize.BANNER -> HeaderNetworkConfig.A9.AdSize.BANNER
                AdSize.MEDIUM_RECTANGLE -> HeaderNetworkConfig.A9.AdSize.RECTANGLE
                else -> null
            }
            if (a9Key != null) slots[a9Key]?.let { slotUuid ->
                DTBAdSize(it.width, it.height, slotUuid).apply {
                    setPubSettings(pubSetting)
                }
            } else {
                null
            }
        }.toTypedArray().let {
            // If nothing matched, the array is empty and createLoader errors, which onErrorReturn
            // below turns into a plain builder.
            createLoader(context, it)
        }.map {
            DTBAdUtil.createAdManagerAdRequestBuilder(it)
        }.onErrorReturn {
            AdManagerAdRequest.Builder()
        }
    }

    fun createVastRequest(
        context: Context,
        playerWidth: Int,
        playerHeight: Int
    ): Single<Map<String, String>> {
        // With no video slot configured, no request is sent and an empty map is emitted at once.
        val slotId = slots[HeaderNetworkConfig.A9.AdSize.VIDEO_PLAY] ?: return Single.just(mapOf())
        val pubSetting = JSONObject().apply {
            put(AdUtils.a9PrivacyKey, AdUtils.getA9PrivacyString(context))
        }
        val dtbAdSize = DTBAdSize.DTBVideo(playerWidth, playerHeight, slotId).apply {
            setPubSettings(pubSetting)
        }
        // The response's video custom params become the targeting map. Any failure, including the
        // timeout, yields an empty map.
        return createLoader(context, arrayOf(dtbAdSize))
            .map { it.defaultVideoAdsRequestCustomParams as Map<String, String> }
            .onErrorReturn { mapOf() }
    }

    private fun createLoader(
        context: Context,
        dtbAdSizeList: Array<DTBAdSize>
    ): Single<DTBAdResponse> {
        // An empty array fails before any request is built.
        if (dtbAdSizeList.isEmpty()) return Single.error(RuntimeException("No SlotUUIDs found for request"))
        val adRequest = DTBAdRequest(context).apply {
            setSizes(*dtbAdSizeList)
        }
        // The Loader starts the load only when subscribed. If no callback arrives within 3
        // seconds, the Single errors with a timeout.
        return Single.create<DTBAdResponse>(Loader(adRequest))
            .timeout(3, TimeUnit.SECONDS)
    }

    class Factory(context: Context) : AdManager.HeaderNetworkFactory {
        /**
         * The application context is held weakly, so it reads as null once collected.
         */
        private val contextRef by WeakRef(context.applicationContext)

        override fun createHeaderNetwork(headerConfig: HeaderNetworkConfig): HeaderNetwork {
            val a9Config = headerConfig as? HeaderNetworkConfig.A9
                ?: throw IllegalStateException("Unable to create a9 header network from config $headerConfig")
            val context =
                contextRef ?: throw IllegalStateException("Unable to initialize a9 network after context has been GCed")
            Timber.i("Initializing A9 (debug=false) with platformUUID ${a9Config.platformUuid} ${a9Config.slots.keys}")
            // These registration calls change the SDK's global state and run again on every
            // createHeaderNetwork call.
            AdRegistration.getInstance(a9Config.platformUuid, context)
            AdRegistration.enableLogging(false)
            AdRegistration.enableTesting(false)
            AdRegistration.useGeoLocation(true)
            AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
            AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
            return A9HeaderNetwork(a9Config.slots)
        }
    }

    /**
     * Each subscription issues its own loadAd. A success emits the response, and any failure,
     * no-fill included, emits a RuntimeException carrying the SDK message. A no-fill is logged at
     * verbose level and other errors at warning level.
     */
    private class Loader(val request: DTBAdRequest) : Single.OnSubscribe<DTBAdResponse> {
        override fun call(subscriber: SingleSubscriber<in DTBAdResponse>) {
            request.loadAd(object : DTBAdCallback {
                override fun onSuccess(response: DTBAdResponse) {
                    Timber.v("A9 Header bid returned FILLED")
                    subscriber.onSuccess(response)
                }

                override fun onFailure(error: AdError) {
                    if (error.code == AdError.ErrorCode.NO_FILL) {
                        Timber.v("A9 Header bid returned NO_FILL")
                    } else {
                        Timber.w("A9 Header bid error [%s] %s", error.code, error.message)
                    }
                    subscriber.onError(RuntimeException(error.message))
                }
            })

        }

    }
}
