/*
 * Sealed model for the two MLN ad items the stream shows, feed and box. Each pairs an ad with an
 * image URL, and feed items also carry a title and body text.
 */
package com.obdaro.android.mln.ads.networks.mln.stream

import com.obdaro.android.mln.ads.networks.mln.MlnAd
import com.ixrotor.android.mln.streams.adapter.StreamData

sealed class MlnStreamData: StreamData {
    abstract val ad: MlnAd
    abstract val imageUrl: String

    /**
     * The stream id comes from the ad, so two items wrapping the same ad share an id.
     */
    override fun getId() = ad.id

    data class Feed(
        override val ad: MlnAd.Feed,
        override val imageUrl: String,
        val title: String,
        val content: String
    ): MlnStreamData()

    data class Box(
        override val ad: MlnAd.Box,
        override val imageUrl: String
    ): MlnStreamData()
}
