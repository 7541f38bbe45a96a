/*
 * Turns an Article into at most one stream item. convert copies the shared fields into a
 * ContentData and builds the article's image list. It then walks the article's display types in
 * order, mapping each one to article or gallery stream data. It returns the first candidate that
 * some configured extension agrees to extend, and null otherwise. from builds an instance whose
 * extensions come from a StreamExtensionBuilder.
 */
package com.obdaro.android.mln.app.ui.stream.content

import com.obdaro.android.mln.app.ui.stream.content.article.ArticleStreamData
import com.obdaro.android.mln.app.ui.stream.content.image.GalleryTeaseStreamData
import com.obdaro.android.mln.app.ui.stream.util.StreamExtensionBuilder
import com.obdaro.android.mln.categoryviewer.ArticleImageData
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.impl.DisplayType
import com.obdaro.mlndata.content.impl.MediaItem
import com.obdaro.mlndata.content.util.Articles
import com.ixrotor.android.mln.streams.adapter.StreamAdapter

class ContentStreamConverter(private val extensions: List<StreamAdapter.Extendable>) {

    fun convert(article: Article): ContentStreamData? {
        // Empty title, summary and author strings and a pubEpoch of 0 are stored as null; summary
        // is read without a safe call, unlike title and author. duration comes from the first
        // media item of the primary media type.
        val data = ContentData(
                guid = article.guid,
                pushInfo = article.pushInfo,
                audienceName = article.audienceName,
                clickAction = article.clickAction,
                title = article.title
                        ?.let { if (it.isNotEmpty()) it else null },
                description = article.summary
                        .let { if (it.isNotEmpty()) it else null },
                duration = article.getMedia(article.primaryMediaType)
                        .firstOrNull()?.entry?.duration,
                author = article.author
                        ?.let { if (it.isNotEmpty()) it else null },
                shareData = Articles.getShareData(article),
                pubEpoch = article.pubEpoch.let { if (it == 0L) null else article.pubEpoch }
        )
        // Every image media entry becomes an ArticleImageData with its URL and size; article items
        // use only the first image plus the count, while galleries get the whole list.
        val imageList = article
                .getMedia(MediaItem.MediaType.IMAGE)
                .map { it.entry }
                .map {
                    ArticleImageData(
                            url = it.url,
                            width = it.width,
                            height = it.height)
                }

        // The sequence is lazy, so work stops at the first accepted candidate: with
        // [IMAGE_GALLERY_2UP, ARTICLE], the ARTICLE item is built only if no extension accepts the
        // gallery item. An empty extension list always gives null.
        return article.displayTypes
                .asSequence()
                .mapNotNull { displayType ->
                    // first media item whose leading entry matches the article's primary media type
                    val mediaEntity = article
                            .media
                            .firstOrNull {
                                // Only the leading element of each media item is checked; the
                                // first match supplies the entity and URL passed to
                                // ArticleStreamData.
                                it[0].getMediaClass() == article.primaryMediaType
                            }?.entry

                    // Display types without a case here yield null, and mapNotNull drops them.
                    when (displayType) {
                        DisplayType.ARTICLE -> ArticleStreamData(
                                data,
                                imageList.firstOrNull(),
                                false,
                                mediaEntity,
                                article.style,
                                imageList.size,
                                mediaEntity?.url
                        )
                        // Same as ARTICLE, except that the third argument is true rather than
                        // false.
                        DisplayType.ARTICLE_CONDENSED -> ArticleStreamData(
                                data,
                                imageList.firstOrNull(),
                                true,
                                mediaEntity,
                                article.style,
                                imageList.size,
                                mediaEntity?.url
                        )
                        // Each gallery type picks its matching DisplayFormat, for example 2UP
                        // gives DOUBLE, and gets the full image list.
                        DisplayType.IMAGE_GALLERY_1UP -> GalleryTeaseStreamData(
                                data, imageList, GalleryTeaseStreamData.DisplayFormat.SINGLE)
                        DisplayType.IMAGE_GALLERY_2UP -> GalleryTeaseStreamData(
                                data, imageList, GalleryTeaseStreamData.DisplayFormat.DOUBLE)
                        DisplayType.IMAGE_GALLERY_3UP -> GalleryTeaseStreamData(
                                data, imageList, GalleryTeaseStreamData.DisplayFormat.TRIPLE)
                        DisplayType.IMAGE_GALLERY_4UP -> GalleryTeaseStreamData(
                                data, imageList, GalleryTeaseStreamData.DisplayFormat.QUAD)
                        DisplayType.IMAGE_GALLERY_5UP -> GalleryTeaseStreamData(
                                data, imageList, GalleryTeaseStreamData.DisplayFormat.QUINT)
                        DisplayType.IMAGE_GALLERY_SCROLLER -> GalleryTeaseStreamData(
                                data, imageList, GalleryTeaseStreamData.DisplayFormat.SCROLLER)
                        else -> null
                    }
                }
                .firstOrNull { streamData ->
                    extensions.any { it.shouldExtend(streamData) }
                }
    }

    companion object {
        /**
         * Lets Java callers write ContentStreamConverter.from(builder) without going through
         * Companion.
         */
        @JvmStatic
        fun from(builder: StreamExtensionBuilder): ContentStreamConverter {
            return ContentStreamConverter(
                    builder.createExtensions()
            )
        }
    }
}
