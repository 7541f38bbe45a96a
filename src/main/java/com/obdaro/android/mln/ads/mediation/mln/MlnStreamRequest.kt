/*
 * Requests a stream ad whose kind is fixed by StreamType. BOX goes to requestBox and FEED goes to
 * requestFeed. Each result is wrapped in a Response subclass that turns the ad into StreamData for
 * a stream adapter. Only the Box response also supports prefetching its image.
 */
package com.obdaro.android.mln.ads.mediation.mln

import android.content.Context
import com.obdaro.android.mln.ads.mediation.AdRequest
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.ads.networks.mln.MlnAd
import com.obdaro.android.mln.ads.networks.mln.MlnAdService
import com.obdaro.android.mln.ads.networks.mln.stream.MlnStreamData
import com.obdaro.android.tools.picasso.CompletablePicassoFetch
import com.ixrotor.android.mln.streams.adapter.StreamData
import rx.Completable
import rx.Observable

class MlnStreamRequest(override val timeOut: Int?, private val service: MlnAdService, private val streamType: StreamType) : AdRequest.Stream() {

    /**
     * Set from the enum constant, so the name is "BOX" or "FEED".
     */
    override val name: String = streamType.name

    /**
     * This when is exhaustive over StreamType, so adding a new constant requires a branch here.
     */
    override fun requestAd(context: Context, targeting: AdTargeting): Observable<AdResponse.Stream> = when (streamType) {
        StreamType.BOX -> service.requestBox(targeting).map { Response.Box(it) }
        StreamType.FEED -> service.requestFeed(targeting).map { Response.Feed(it) }
    }

    /**
     * With a private constructor, Box and Feed are the only subclasses.
     */
    abstract class Response private constructor() : AdResponse.Stream {

        class Box(private val boxAd: MlnAd.Box) : Response(), AdResponse.Prefetchable {
            /**
             * wideLayout is ignored. The same box data is returned for both layouts.
             */
            override fun getStreamData(wideLayout: Boolean): StreamData = MlnStreamData.Box(boxAd, boxAd.imageUrl)

            override fun onPrefetchAdContent(): Completable = CompletablePicassoFetch.fetch(boxAd.imageUrl)
        }

        /**
         * Feed does not implement Prefetchable, so it offers no image prefetch.
         */
        class Feed(private val feedAd: MlnAd.Feed) : Response() {
            override fun getStreamData(wideLayout: Boolean): StreamData = MlnStreamData.Feed(feedAd, feedAd.imageUrl, feedAd.title, feedAd.content)
        }
    }

    enum class StreamType {
        BOX,
        FEED
    }
}
