/*
 * Picks one video rendition of an article. It flattens every video MediaItem into its entries,
 * keeps the video-class entries with a non-blank URL, and takes the one with the lowest rank. The
 * result is null when no entry qualifies.
 */
package com.obdaro.android.mln.video

import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.util.Util
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.impl.MediaEntry
import com.obdaro.mlndata.content.impl.MediaItem
import java.util.Locale

/**
 * Picks the rendition of an article's video that the player handles best: HLS first, then mp4,
 * then the other adaptive formats, then anything else with a URL.
 */
object VideoFilter {

    @JvmStatic
    fun getMostCompatibleVideoEntry(article: Article): MediaEntry? {
        // Example: entries ending in .mp4 and .m3u8 rank 1 and 0, so the .m3u8 entry is picked. An
        // empty list gives null.
        return article.getMedia(MediaItem.MediaType.VIDEO)
            .flatMap { item -> (0 until item.size()).map { item.get(it) } }
            .filter { it.mediaClass == MediaItem.MediaType.VIDEO && !it.url.isNullOrBlank() }
            .minByOrNull { rank(it.url) }
    }

    /** Lower is better; equal ranks keep the article's order. */
    private fun rank(url: String): Int {
        val uri = Uri.parse(url)
        // ExoPlayer's Util.inferContentType decides the type from the URI. The .mp4 check runs
        // only for types it does not report as HLS, DASH or SmoothStreaming.
        return when (Util.inferContentType(uri)) {
            C.TYPE_HLS -> 0
            C.TYPE_DASH, C.TYPE_SS -> 2
            else -> if (uri.path.orEmpty().lowercase(Locale.US).endsWith(".mp4")) 1 else 3
        }
    }
}
