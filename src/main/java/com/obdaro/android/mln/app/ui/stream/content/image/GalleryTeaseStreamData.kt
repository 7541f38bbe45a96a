/*
 * Holds one gallery tease's content, its images and the layout format chosen for the stream.
 */
package com.obdaro.android.mln.app.ui.stream.content.image

import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.ui.stream.content.ContentData
import com.obdaro.android.mln.app.ui.stream.content.ContentStreamData
import com.obdaro.android.mln.categoryviewer.ArticleImageData

data class GalleryTeaseStreamData(
    override val contentData: ContentData,
    val images: List<ArticleImageData>,
    val displayFormat: DisplayFormat
) : ContentStreamData {
    /**
     * Appends the enum name, so guid "a1" in SINGLE gives "a1SINGLE"; the same content shown in
     * two formats gets distinct ids.
     */
    override fun getId(): String = contentData.guid + displayFormat

    /**
     * Each format carries the layout resource id used to draw it.
     */
    enum class DisplayFormat(val layout: Int) {
        SINGLE(R.layout.view_gallery_tease_1up),
        DOUBLE(R.layout.view_gallery_tease_2up),
        TRIPLE(R.layout.view_gallery_tease_3up),
        QUAD(R.layout.view_gallery_tease_4up),
        QUINT(R.layout.view_gallery_tease_5up),
        SCROLLER(R.layout.view_gallery_tease_scroll)
    }
}
