/*
 * Turns an Article and its Subcategory into an immutable, serializable row model for a video
 * stream list. newInstance takes the first image as the still and asks VideoFilter for the most
 * compatible video entry. Each video field comes from that entry and is null when none is found.
 * getId gives the stream adapter the article guid as the row key, and getShareData returns the
 * share payload that was built once at creation.
 */
package com.obdaro.android.mln.app.ui.stream.video

import com.obdaro.android.mln.video.VideoFilter
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.impl.MediaEntry
import com.obdaro.mlndata.content.impl.MediaItem
import com.obdaro.mlndata.content.impl.Shareable
import com.obdaro.mlndata.content.util.Articles
import com.ixrotor.android.mln.streams.adapter.StreamData
import java.io.Serializable

data class VideoData(
        val guid: String,
        val subCat: Subcategory,
        val articleTitle: String?,
        val content: String?,
        val pubTime: Long?,
        val share: Shareable.Share?,
        val stillUrl: String?,
        val thumbnail: String?,
        val videoUrl: String?,
        val videoTitle: String?,
        val videoId: String?,
        val videoDuration: Int?,
        val videoExtension: String?
) : StreamData, Shareable,  Serializable{

    override fun getId(): String = guid
    override fun getShareData(): Shareable.Share? = share

    companion object {
        fun newInstance(article: Article, subCat: Subcategory): VideoData {
            val stillUrl: String?
                    = article.getMedia(MediaItem.MediaType.IMAGE).firstOrNull()?.entry?.let { entry -> entry.url }
            val videoEntry: MediaEntry? = VideoFilter.getMostCompatibleVideoEntry(article)
            // The thumbnail falls back to stillUrl when there is no video entry or it has no
            // thumbnailUrl. videoExtension is never filled here.
            return VideoData(
                    guid = article.guid,
                    subCat = subCat,
                    articleTitle = article.title,
                    content = article.summary,
                    pubTime = article.pubEpoch,
                    share = Articles.getShareData(article),
                    stillUrl = stillUrl,
                    thumbnail = videoEntry?.thumbnailUrl ?: stillUrl,
                    videoUrl = videoEntry?.url,
                    videoTitle = videoEntry?.title,
                    videoId = videoEntry?.videoId,
                    videoDuration = videoEntry?.duration,
                    videoExtension = null
            )
        }
    }
}
