/*
 * Holds what one article row in a content stream needs, and gives the row an id built from the
 * content guid, the condensed flag and the primary media class.
 */
package com.obdaro.android.mln.app.ui.stream.content.article

import com.obdaro.android.mln.app.ui.stream.content.ContentData
import com.obdaro.android.mln.app.ui.stream.content.ContentStreamData
import com.obdaro.android.mln.categoryviewer.ArticleImageData
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.impl.MediaEntry

data class ArticleStreamData(
    override val contentData: ContentData,
    val image: ArticleImageData?,
    val condensed: Boolean,
    val primaryMedia: MediaEntry?,
    val style: Article.Style,
    val imageCount: Int = 0,
    val videoUrl: String? = null
) : ContentStreamData {
    /**
     * Built once on first use, and a null media prints as null: guid g1, not condensed, no media
     * gives g1falsenull. Image, style, image count and video URL do not change the id.
     */
    private val dataId: String by lazy {
        "${contentData.guid}$condensed${primaryMedia?.mediaClass}"
    }

    override fun getId(): String  = dataId
}
