/*
 * Holds an image URL and pixel size copied from a media entry.
 */
package com.obdaro.android.mln.categoryviewer

import com.obdaro.mlndata.content.impl.MediaEntry

data class ArticleImageData(
    val url: String,
    val width: Int,
    val height: Int
) {

    /**
     * Height over width: 600 wide by 300 high gives 0.5, and null if either side isn't positive.
     */
    fun getRatio(): Float? = if (width > 0 && height > 0) height.toFloat() / width else null

    companion object {
        fun newInstance(entry: MediaEntry): ArticleImageData =
            ArticleImageData(
                url = entry.url,
                width = entry.width,
                height = entry.height
            )
    }
}
