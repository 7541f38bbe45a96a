/*
 * Wraps a Google native ad as a stream item whose id is a content hash. The factory pulls the ad's
 * first image URI and hashes the headline, body, URI and width flag into that id. destroy releases
 * the wrapped ad.
 */
package com.obdaro.android.mln.ads.networks.gam.stream

import com.google.android.gms.ads.nativead.NativeAd
import com.google.common.hash.HashFunction
import com.google.common.hash.Hashing
import com.ixrotor.android.mln.streams.adapter.StreamData
import kotlin.text.Charsets

data class GamAdStreamData(
    val nativeAd: NativeAd,
    private val id: String,
    private val isWide: Boolean,
    val imageUrl: String
) : StreamData, StreamData.Spannable, StreamData.Destroyable {

    override fun getId(): String = id

    override fun isWide(): Boolean = isWide

    override fun destroy() {
        nativeAd.destroy()
    }

    companion object {
        @JvmField
        val HASH_FUNCTION: HashFunction = Hashing.goodFastHash(12)

        @JvmStatic
        fun fromUnifiedNativeAd(nativeAd: NativeAd, isWide: Boolean): GamAdStreamData {
            val image = nativeAd.images.firstOrNull()
            // An ad with no images, or whose first image has a null URI, is rejected here rather
            // than producing an item without a picture.
            val uri = image?.uri?.toString() ?: throw IllegalStateException("Stream Ad must have valid image asset")
            return GamAdStreamData(
                nativeAd = nativeAd,
                id = HASH_FUNCTION.newHasher()
                    .apply {
                        // A null headline or body adds no bytes, so two ads that differ only in
                        // which of these is missing can still hash alike.
                        nativeAd.headline?.let { putString(it, Charsets.UTF_8) }
                        nativeAd.body?.let { putString(it, Charsets.UTF_8) }
                    }
                    .putString(uri, Charsets.UTF_8)
                    .putBoolean(isWide)
                    .hash()
                    .toString(),
                isWide = isWide,
                imageUrl = uri
            )
        }
    }
}
