/*
 * Holds one gallery image's display text, link, author, share data and optional pixel size, built
 * from a MediaEntry by newInstance. It is used as stream data keyed by its url and exposes its
 * share data for sharing; Serializable lets it be stored or passed whole.
 */
package com.obdaro.android.mln.features.gallery.presenter.model

import com.obdaro.mlndata.content.impl.MediaEntry
import com.obdaro.mlndata.content.impl.Shareable
import com.obdaro.mlndata.content.uri.MlnUri
import com.ixrotor.android.mln.streams.adapter.StreamData
import java.io.Serializable
import kotlin.jvm.JvmStatic

data class GalleryImageData(
        val url: String,
        val title: String?,
        val description: String?,
        val credit: String?,
        val uri: MlnUri,
        val author: String?,
        val share: Shareable.Share?,
        val width: Int?,
        val height: Int?)
    : StreamData, Shareable, Serializable {

    companion object {
        @JvmStatic
        fun newInstance(entry: MediaEntry,
                        uri: MlnUri,
                        share: Shareable.Share?,
                        author: String?): GalleryImageData {
            return GalleryImageData(
                    entry.url,
                    entry.title,
                    entry.description,
                    entry.credit,
                    uri,
                    author,
                    share,
                    entry.width,
                    entry.height)
        }
    }

    // Height-to-width ratio, or null when either dimension is unknown or not positive
    val ratio: Float? by lazy {
        // Null sizes become -1 so a single positive check covers both missing and zero values; for
        // example 1200 wide by 800 high gives 800 / 1200 ≈ 0.667. The value is computed once, on
        // first access.
        val w = width ?: -1
        val h = height ?: -1
        if (w > 0 && h > 0) {
            h.toFloat() / w.toFloat()
        } else {
            null
        }
    }

    override fun getShareData() = share

    /**
     * Two instances with the same url give the same id, whatever their other fields hold.
     */
    override fun getId(): String = url
}
