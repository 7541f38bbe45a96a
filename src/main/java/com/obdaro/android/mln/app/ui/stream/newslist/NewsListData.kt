/*
 * Holds the data for one wide news-list entry in a stream, built from a subcategory. The two
 * companion factories fill the constructor in different ways. fromSubcategory takes its id from
 * the subcategory and its header image from the given category. fromSubcategoryAndWidget builds a
 * composite id and takes hasHero, count and title from the widget. The init block copies the
 * constructor arguments into read-only properties and seeds header from the uri and body text;
 * header and storyList stay mutable for callers to replace.
 */
package com.obdaro.android.mln.app.ui.stream.newslist

import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.FeedPathProvider
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.homescreen.Widget
import com.obdaro.mlndata.content.impl.MediaItem
import com.obdaro.mlndata.content.uri.MlnUri
import com.obdaro.mlndata.content.util.Subcategories
import com.ixrotor.android.mln.streams.adapter.StreamData

class NewsListData(
    private val dataId: String,
    uri: MlnUri,
    provider: FeedPathProvider,
    baseCategory: Category,
    subcategoryName: String,
    bodyText: String?,
    defaultHeaderImage: String?,
    hasHero: Boolean,
    articleCount: Int,
    overrideTitle: String?
) : StreamData, StreamData.Spannable {
    val uri: MlnUri
    val provider: FeedPathProvider
    val baseCategory: Category
    val subcategoryName: String
    val bodyText: String?
    val defaultHeaderImage: String?
    val hasHero: Boolean
    val articleCount: Int
    val overrideTitle: String?
    var header: Header
    /**
     * Starts empty; the constructor never fills it, so it changes only when a new list is
     * assigned.
     */
    var storyList: List<Story> = listOf()

    class Header(
        val uri: MlnUri,
        val bodyText: String?,
        val backgroundUrl: String?,
        val mediaType: MediaItem.MediaType?,
        val mediaTypeText: String?
    )

    class Story(
        val uri: MlnUri,
        val title: String?,
        val body: String?,
        val imageUrl: String?,
        val mediaType: MediaItem.MediaType?,
        val mediaTypeText: String?
    )

    /**
     * Reports the dataId chosen by the factory, not the uri.
     */
    override fun getId(): String = dataId

    override fun isWide(): Boolean = true

    companion object {
        @JvmStatic
        fun fromSubcategory(
            category: Category,
            subcategory: Subcategory,
            hasHero: Boolean,
            articleCount: Int,
            overrideName: String? = null
        ): NewsListData {
            // The subcategory serves as the feed path provider and its parent as baseCategory. The
            // default header image comes from the passed category, not from the subcategory.
            return NewsListData(
                subcategory.id,
                Subcategories.getUri(subcategory),
                subcategory,
                subcategory.parent,
                subcategory.name,
                subcategory.description,
                category.imageUrl,
                hasHero,
                articleCount,
                overrideName
            )
        }

        @JvmStatic
        fun fromSubcategoryAndWidget(
            subcategory: Subcategory,
            widget: Widget.NewsListWidget
        ): NewsListData {
            // The id joins the subcategory and widget ids, so "news" and "w1" give "news/w1". One
            // subcategory shown by two widgets therefore yields two ids. The widget's title
            // becomes overrideTitle.
            return NewsListData(
                subcategory.id + "/" + widget.id,
                Subcategories.getUri(subcategory),
                subcategory,
                subcategory.parent,
                subcategory.name,
                subcategory.description,
                subcategory.imageUrl,
                widget.hasHero,
                widget.articleCount,
                widget.title
            )
        }
    }

    init {
        this.uri = uri
        this.provider = provider
        this.baseCategory = baseCategory
        this.subcategoryName = subcategoryName
        this.bodyText = bodyText
        this.defaultHeaderImage = defaultHeaderImage
        this.hasHero = hasHero
        this.articleCount = articleCount
        this.overrideTitle = overrideTitle
        // The header starts with only uri and bodyText. Its background and media fields are null,
        // and defaultHeaderImage is not copied into it.
        header = Header(uri, bodyText, null, null, null)
    }
}
