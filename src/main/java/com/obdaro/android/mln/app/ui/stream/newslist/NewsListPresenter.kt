/*
 * Loads a provider's articles through a FeedInteractor, turns them into list stories plus an
 * optional hero header stored back on the shared NewsListData, and pushes the result to the
 * attached view. prepare either completes at once or keeps the listener and asks the interactor
 * for content. onContentRetrieved or onNoContent then fills the data, completes and clears that
 * listener, and refreshes any attached view. attachView replays whatever the data currently holds,
 * so a view attached before or after loading ends up with the same state. The nested Factory
 * builds one presenter per data item, and only for data whose hasHero equals its own flag.
 */
package com.obdaro.android.mln.app.ui.stream.newslist

import com.obdaro.android.mln.app.interactor.FeedInteractor
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.ContentRetriever
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.impl.MediaItem
import com.obdaro.mlndata.content.uri.MlnUri
import com.obdaro.mlndata.content.uri.MlnWrappedUri
import com.google.android.exoplayer2.util.Util
import com.google.common.collect.FluentIterable
import com.google.common.collect.ImmutableList
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.StreamAdapter
import com.ixrotor.android.mln.streams.adapter.preparable.Preparable
import java.util.Formatter
import java.util.Locale

class NewsListPresenter(
    private val streamData: NewsListData,
    private val interactor: FeedInteractor
) : ListPresenter<NewsListPresenter.View>, Preparable, FeedInteractor.Receiver {

    interface View {
        fun setHeader(header: NewsListData.Header)

        fun setStories(storyList: List<NewsListData.Story>, articleCount: Int)

        fun setSectionName(name: String?, overrideName: String?)

        fun openArticle(targetUri: MlnUri)

        fun openCategory(category: Category, targetUri: MlnUri)
    }

    /**
     * Set by attachView and cleared by detach. Every read is null-safe, so results that arrive
     * while no view is attached are only stored on streamData.
     */
    private var viewRef by WeakRef<View?>(null)

    /**
     * Non-null only while a fetch started by prepare is pending. Each completion path calls it and
     * then clears it, so one prepare gets one onPrepComplete.
     */
    private var prepListener: Preparable.PrepListener? = null

    /**
     * Count passed to the view for the list. When a hero with a background image fills the header,
     * one article is shown there, so an articleCount of 10 gives 9; otherwise it is articleCount
     * unchanged.
     */
    private val storyCount: Int
        get() {
            val header = streamData.header
            return when {
                streamData.hasHero && header.backgroundUrl != null -> streamData.articleCount - 1
                else -> streamData.articleCount
            }
        }

    override fun getViewType(): Class<View> = View::class.java

    fun openHeader() {
        viewRef?.openArticle(streamData.header.uri)
    }

    fun openTile() {
        viewRef?.openCategory(streamData.baseCategory, streamData.uri)
    }

    fun openArticle(index: Int) {
        viewRef?.let { view ->
            val storyList = streamData.storyList
            val targetUri = when {
                // An index inside storyList opens that story. Any index past the end, for example
                // 5 with 5 stories, opens the stream's own uri instead.
                storyList.size - 1 >= index -> storyList[index].uri
                else -> streamData.uri
            }
            view.openArticle(targetUri)
        }
    }

    override fun prepare(listener: Preparable.PrepListener) {
        val provider = streamData.provider
        val subcategory = provider as? Subcategory
        val alreadyLoaded = streamData.storyList.isNotEmpty()
        when {
            alreadyLoaded -> listener.onPrepComplete()
            // For a provider that is not a Subcategory this compares null with 0 and is false, so
            // such providers always fetch when no stories are loaded. An empty subcategory gets a
            // default header without a request.
            subcategory?.itemCount == 0 -> run {
                streamData.header = createHeader(null, 0)
                listener.onPrepComplete()
            }
            else -> {
                prepListener = listener
                // Completion is deferred until the interactor calls onContentRetrieved or
                // onNoContent.
                interactor.getContent(streamData.provider, this)
            }
        }
    }

    override fun cancelPrepare() {
        interactor.cancel()
    }

    override fun onContentRetrieved(articles: List<Article>) {
        var newStories: List<NewsListData.Story> = FluentIterable.from(articles)
            .transform { article ->
                val uri = MlnWrappedUri.from(streamData.uri).withArticle(article!!.guid).build()
                // Only the first media item's entry is used for the duration.
                val mediaEntry = if (article.media.isNotEmpty()) article.media[0].entry else null

                var duration: String? = null
                if (mediaEntry != null) {
                    val stringBuilder = StringBuilder()
                    val formatter = Formatter(stringBuilder, Locale.getDefault())
                    // A duration label is made only for video articles with a positive duration.
                    // The seconds are scaled to milliseconds for ExoPlayer's formatter, so 75
                    // becomes 75000 ms and is shown as 1:15.
                    if (article.primaryMediaType === MediaItem.MediaType.VIDEO && mediaEntry.duration > 0) {
                        duration = Util.getStringForTime(stringBuilder, formatter, mediaEntry.duration * 1000L)
                    }
                }

                NewsListData.Story(
                    uri,
                    article.title,
                    article.summary,
                    article.thumbnailImage,
                    article.primaryMediaType,
                    duration
                )
            }.toList()

        if (newStories.isNotEmpty()) {
            val hero = newStories[0]
            var storyOffset = 0
            // With a hero, the first story becomes the header and is dropped from the list, so 6
            // articles give one header and 5 list stories. Without a hero, the header is left as
            // it was.
            if (streamData.hasHero) {
                storyOffset = 1
                streamData.header = createHeader(hero, newStories.size)
            }
            newStories = newStories.subList(storyOffset, newStories.size)
        }
        // subList returns a view of newStories, so the stories are copied into an immutable list
        // before being stored.
        streamData.storyList = ImmutableList.copyOf(newStories)

        prepListener?.onPrepComplete()
        prepListener = null

        viewRef?.run {
            setHeader(streamData.header)
            setStories(streamData.storyList, storyCount)
        }

    }

    override fun onNoContent() {
        streamData.storyList = emptyList()
        streamData.header = createHeader(null, 0)

        prepListener?.onPrepComplete()
        prepListener = null

        viewRef?.run {
            setHeader(streamData.header)
            setStories(streamData.storyList, storyCount)
        }
    }

    override fun attachView(view: View) {
        viewRef = view
        view.setSectionName(streamData.subcategoryName, streamData.overrideTitle)
        view.setHeader(streamData.header)
        view.setStories(streamData.storyList, storyCount)
    }

    override fun detach() {
        viewRef = null
        interactor.cancel()
    }

    /**
     * Picks the background in this order: no stories uses the default header image, a stream
     * without a hero gets none, and otherwise the hero's image is used. A null source falls back
     * to the stream uri and bodyText. onNoContent's call with (null, 0) yields the default image
     * with no media type.
     */
    private fun createHeader(source: NewsListData.Story?, storyCount: Int): NewsListData.Header {
        val bgUrl: String? = when {
            storyCount < 1 -> streamData.defaultHeaderImage
            !streamData.hasHero -> null
            else -> source?.imageUrl
        }
        return NewsListData.Header(
            source?.uri ?: streamData.uri,
            source?.title ?: streamData.bodyText,
            bgUrl,
            source?.mediaType,
            source?.mediaTypeText
        )
    }

    class Factory(
        private val contentRetriever: ContentRetriever,
        private val dataHasHero: Boolean
    ) : StreamAdapter.PresenterFactory<NewsListData, View, NewsListPresenter> {

        override fun canCreate(data: NewsListData): Boolean {
            // Accepts only data whose hasHero equals this factory's flag.
            return data.hasHero == dataHasHero
        }

        override fun createPresenter(data: NewsListData): NewsListPresenter {
            // Each presenter gets a new FeedInteractor.Impl built over the shared
            // ContentRetriever.
            return NewsListPresenter(data, FeedInteractor.Impl(contentRetriever))
        }
    }
}
