/*
 * Binds one news-list card: an optional hero header with image and video badge, a section title, a
 * show-more link, and a column of article rows. A presenter drives it by calling setTint,
 * setSectionName, setHeader and setStories, and each click is passed back to that presenter
 * through onClick. The presenter can then call openCategory or openArticle to launch screens. The
 * tint field is shared state: article rows take the tint current when they are built, so calling
 * setTint before setStories decides their colour. All child views are looked up when the holder is
 * constructed, and a missing or mistyped view throws IllegalStateException right away.
 */
package com.obdaro.android.mln.features.homescreen.views.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.analytics.usecases.CustomEventDataMapper
import com.obdaro.android.mln.analytics.usecases.TrackEventUseCase
import com.obdaro.android.mln.app.ui.stream.newslist.NewsListData
import com.obdaro.android.mln.app.ui.stream.newslist.NewsListPresenter
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.content.navigation.MlnUriIntents
import com.obdaro.android.mln.kotlin.getSetting
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.android.mln.video.ExoUtils
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.impl.MediaItem
import com.obdaro.mlndata.content.uri.MlnUri
import com.obdaro.mlndata.content.util.StringUtils
import com.google.android.material.imageview.ShapeableImageView
import com.google.common.collect.ImmutableList
import com.ixrotor.android.mln.kotlin.extensions.bindOrHide
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook
import com.ixrotor.android.mln.views.utils.AppThemeTinter
import com.squareup.picasso.Picasso
import kotlin.math.min

class NewsListViewHolder constructor(
    itemView: View,
    private val hasHero: Boolean
) : PresentableViewHolder<NewsListPresenter.View, NewsListPresenter>(itemView), NewsListPresenter.View, StreamTintHook.Tintable, View.OnClickListener {
    /**
     * Builds holders that share one hasHero flag; the card layout is inflated with the parent for
     * layout params but not attached to it.
     */
    class Factory(private val hasHero: Boolean) : ViewHolderFactory<NewsListViewHolder> {
        override fun createViewHolder(parent: ViewGroup): NewsListViewHolder {
            return NewsListViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.featured_list_card, parent, false),
                hasHero
            )
        }

        override fun getViewHolderType(): Class<NewsListViewHolder> = NewsListViewHolder::class.java
    }

    /**
     * The tint is stored so article rows built later by setStories use it too; rows that already
     * exist are not retinted here.
     */
    override fun setTint(tint: Int) {
        this.tint = tint
        showMore.setTextColor(tint)
        AppThemeTinter(tint, false).tintForeground(headerImageFrame)
    }

    /**
     * An override name, when non-null, wins over the section name, so a null override falls back
     * to the section name.
     */
    override fun setSectionName(name: String?, overrideName: String?) {
        tileTitle.text = overrideName ?: name
    }

    override fun setHeader(header: NewsListData.Header) {
        // Since && binds tighter than ||, the header is hidden when hasHero is false, or when
        // there is no background URL and the item is not a video. For example, a video with a null
        // URL is still shown, using the default still.
        if (header.backgroundUrl == null && header.mediaType != MediaItem.MediaType.VIDEO || !hasHero) {
            headerImageFrame.visibility = View.GONE
            headerImage.visibility = View.GONE
            headerMediaTypeImage.visibility = View.GONE
            headerBody.visibility = View.GONE
        } else {
            headerBody.bindOrHide(header.bodyText) { text = it }
            headerImageFrame.contentDescription = "${header.bodyText}"
            headerMediaTypeImage.visibility = if (header.mediaType == MediaItem.MediaType.VIDEO) View.VISIBLE else View.GONE
            // The elvis fallback means the value passed here is never null: a video with no
            // background URL loads the default_video_still string resource as its image URL.
            headerImage.bindOrHide(
                value = header.backgroundUrl ?: headerImage.context.resources.getString(R.string.default_video_still)
            ) { imgUrl ->
                Picasso.get()
                    .load(imgUrl)
                    .centerCrop()
                    .placeholder(R.drawable.image_placeholder)
                    .fit()
                    .into(headerImage)
            }
        }
    }

    override fun setStories(storyList: List<NewsListData.Story>, articleCount: Int) {
        // An empty list or a zero count hides the whole list and returns early, leaving any
        // existing rows in place for a later call.
        if (storyList.isEmpty() || articleCount == 0) {
            articleList.visibility = View.GONE
            return
        }
        articleList.visibility = View.VISIBLE
        // Draws at most articleCount rows. For example, a count of 3 with 5 stories gives 3 rows,
        // and a count of 5 with 2 stories gives 2.
        val storiesToDraw = min(articleCount, storyList.size)
        // Rows are rebuilt only when the count changes; the existing rows are given the new
        // stories either way.
        if (articles.size != storiesToDraw) {
            // Old rows are cleared first so the new set does not stack under them.
            articleList.removeAllViews()
            val temp = ImmutableList.builder<FeaturedStoriesArticleHolder>()
            val inflater = LayoutInflater.from(itemView.context)
            for (i in 0 until storiesToDraw) {
                val inflatedView = inflater.inflate(
                    R.layout.featured_list_article_cell, articleList, false
                )
                articleList.addView(inflatedView)
                val articleHolder = FeaturedStoriesArticleHolder(inflatedView)
                // Each row reports its click to onClick, which finds the row's index by comparing
                // views.
                articleHolder.itemView.setOnClickListener(this)
                temp.add(articleHolder)
            }
            articles = temp.build()

            // New rows are tinted once, with the tint stored at build time.
            val articleTinter = AppThemeTinter(tint, false)
            for (article in articles) {
                articleTinter.tintForeground(article.itemView)
            }
        }
        // Rows are bound by position, so row i always shows storyList[i].
        for (i in 0 until storiesToDraw) {
            articles[i].setStory(storyList[i])
        }
        for (i in storyList.size until articles.size) {
            articles[i].hide()
        }
    }

    override fun openCategory(category: Category, targetUri: MlnUri) {
        var context = itemView.context
        // The category open is recorded in the session before the analytics event is tracked and
        // the category screen is started.
        MLNSession.getExistingInstance(context).let { session ->
            session.recordEvent(session.eventFactory.createCategoryOpenEvent(category))
        }
        TrackEventUseCase().invoke(CustomEventDataMapper.mapCategorySelectedEvent(category.name))
        context.startActivity(MlnUriIntents.forCategory(context, targetUri))
    }

    override fun openArticle(targetUri: MlnUri) {
        var context = itemView.context
        // The subcategory intent is always launched; an article intent is added only when the URI
        // carries an article filter.
        val intent = MlnUriIntents.forSubcategory(context, targetUri)
        if (targetUri.articleFilter != null) {
            // The setting's raw value is turned into a boolean by StringUtils.testIntegerTruth,
            // and an absent setting counts as false, so autoplay is then left to ExoUtils alone.
            val disableArticleAutoPlay: Boolean = MobileLocalNews.getSettingRetriever().getSetting<Boolean>("DISABLE_TEASE_CLICK_TO_PLAY") {
                StringUtils.testIntegerTruth(it)
            } ?: false
            val autoplay = ExoUtils.getAutoPlay(context) && !disableArticleAutoPlay
            MlnUriIntents.launchIntents(
                context,
                intent,
                MlnUriIntents.forArticle(context, targetUri, autoplay)
            )
        } else {
            MlnUriIntents.launchIntents(
                context, intent
            )
        }
    }

    override fun onClick(v: View) {
        // Clicks that arrive before a presenter is attached are ignored.
        val presenter = presenter ?: return

        // The header and show-more views are matched by id. Article rows come from the same layout
        // and so share ids, which is why they are matched by view identity instead.
        when {
            v.id == headerImageFrame.id -> presenter.openHeader()
            v.id == showMore.id -> presenter.openTile()
            else -> {
                // Any other click comes from one of the article cells
                for (index in articles.indices) {
                    if (articles[index].itemView == v) {
                        presenter.openArticle(index)
                        break
                    }
                }
            }
        }
    }

    /**
     * Stays 0 until setTint is called; rows built before then are tinted with 0.
     */
    private var tint = 0

    /**
     * The header frame routes its clicks to this holder and starts with the app theme tint until
     * setTint replaces it.
     */
    private val headerImageFrame: FrameLayout =
        (itemView.findViewById<View>(R.id.header_image_frame) as? FrameLayout)?.apply {
            setOnClickListener(this@NewsListViewHolder)
            MobileLocalNews.getAppThemeTinter().tintForeground(this)
        }
            ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.header_image_frame)} and type FrameLayout")

    private val headerImage: ShapeableImageView =
        itemView.findViewById<View>(R.id.card_featured_list_header_image) as? ShapeableImageView
            ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.card_featured_list_header_image)} and type ShapeableImageView")
    private val headerMediaTypeImage: ImageView =
        itemView.findViewById<View>(R.id.header_media_type) as? ImageView
            ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.header_media_type)} and type ImageView")
    private val headerBody: TextView =
        itemView.findViewById<View>(R.id.card_featured_list_image_title) as? TextView
            ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.card_featured_list_image_title)} and type TextView")
    private val tileTitle: TextView =
        itemView.findViewById<View>(R.id.title) as? TextView
            ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.title)} and type TextView")
    /**
     * Show-more starts in the app theme colour and is recoloured by setTint.
     */
    private val showMore: TextView = (itemView.findViewById<View>(R.id.featured_list_card_show_more) as? TextView)?.apply {
        setOnClickListener(this@NewsListViewHolder)
        setTextColor(MobileLocalNews.getAppThemeTinter().color)
    }
        ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.featured_list_card_show_more)} and type TextView")

    /**
     * Container for the article rows that setStories inflates and removes.
     */
    private val articleList: ViewGroup = itemView.findViewById<View>(R.id.article_list) as? ViewGroup
        ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.article_list)} and type ViewGroup")
    /**
     * Starts empty, so the first setStories call with one or more rows to draw always builds them;
     * it is replaced only when the row count changes.
     */
    private var articles: List<FeaturedStoriesArticleHolder> = emptyList()

}
