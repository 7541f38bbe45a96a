/*
 * Adapts a list of articles into a scrolling stream of article views. setData wraps each article
 * with its subcategory, a last-item flag and up to three random related picks. getItemViewType
 * returns a layout resource id, which onCreateViewHolder inflates and also uses to choose the
 * matching controller, so the two `when` blocks must list the same layouts. Holders are bound on
 * bind, made visible or hidden on attach and detach, and unbound when recycled or when recycling
 * fails.
 */
package com.obdaro.android.mln.features.article.views.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.features.article.views.controllers.AudioController
import com.obdaro.android.mln.features.article.views.controllers.AudioImagelessController
import com.obdaro.android.mln.features.article.views.controllers.ImageController
import com.obdaro.android.mln.features.article.views.controllers.ImagelessController
import com.obdaro.android.mln.features.article.views.controllers.NativeController
import com.obdaro.android.mln.features.article.views.controllers.VideoController
import com.obdaro.android.mln.features.article.views.viewgroup.ArticleViewGroup
import com.obdaro.android.mln.features.article.views.viewholders.HybridArticleViewHolder
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.impl.ClickAction
import com.obdaro.mlndata.content.impl.MediaItem
import com.ixrotor.android.mln.kotlin.extensions.setSize

class ArticleAdapter : RecyclerView.Adapter<HybridArticleViewHolder>() {

    private var data: List<StreamArticleData> = emptyList()

    /**
     * Replaces the whole stream; with three articles only index 2 gets isLastArticle, and related
     * picks are reshuffled on every call.
     */
    fun setData(articles: List<Article>, subcategory: Subcategory) {
        data = articles.asSequence()
            .withIndex()
            .map {
                StreamArticleData(
                    article = it.value,
                    subcategory = subcategory,
                    isLastArticle = it.index == articles.size - 1,
                    relatedData = getRelatedArticles(it.index, articles)
                )
            }
            .toList()
        // The full list is swapped, so every visible row is rebound rather than diffed.
        notifyDataSetChanged()
    }

    /**
     * Out-of-range positions such as -1 or itemCount yield null instead of throwing.
     */
    fun getArticle(position: Int): Article? = if (position in 0 until itemCount) {
        data[position].article
    } else {
        null
    }

    override fun getItemCount(): Int = data.size

    /**
     * The returned view type is itself the layout id to inflate; image and audio articles without
     * an image fall back to their imageless layouts.
     */
    override fun getItemViewType(position: Int): Int {
        val data = data[position]
        return when (data.article.primaryMediaType) {
            MediaItem.MediaType.IMAGE -> if (data.article.hasImage()) {
                R.layout.article_media_image
            } else {
                R.layout.article_media_imageless
            }
            MediaItem.MediaType.VIDEO -> R.layout.article_media_video
            MediaItem.MediaType.AUDIO -> if (data.article.hasImage()) {
                R.layout.article_media_audio
            } else {
                R.layout.article_media_audio_imageless
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HybridArticleViewHolder {
        val root = ArticleViewGroup(parent.context).apply {
            setSize(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // The tint is read once when the holder is created, not again on bind.
            setTint(MobileLocalNews.getAppThemeTinter().color)
        }
        // Inflated against root so its layout params resolve, but not attached; setNativeLayout
        // receives the detached view.
        val layout = LayoutInflater.from(parent.context).inflate(viewType, root, false)
        root.setNativeLayout(layout)

        // An unknown view type throws IllegalStateException naming the resource, so a layout added
        // in getItemViewType without a controller here fails at creation.
        val controller: NativeController = when (viewType) {
            R.layout.article_media_audio -> AudioController(layout)
            R.layout.article_media_audio_imageless -> AudioImagelessController(layout)
            R.layout.article_media_image -> ImageController(layout)
            R.layout.article_media_imageless -> ImagelessController(layout)
            R.layout.article_media_video -> VideoController(layout)
            else -> error("How the hell bruh. What even is $viewType:${root.context.resources.getResourceName(viewType)}")
        }

        return HybridArticleViewHolder(root, controller)
    }

    override fun onBindViewHolder(holder: HybridArticleViewHolder, position: Int) =
        holder.bind(data[position])

    override fun onViewAttachedToWindow(holder: HybridArticleViewHolder) {
        super.onViewAttachedToWindow(holder)
        holder.setVisibility(true)
    }

    override fun onViewDetachedFromWindow(holder: HybridArticleViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.setVisibility(false)
    }

    override fun onViewRecycled(holder: HybridArticleViewHolder) {
        super.onViewRecycled(holder)
        holder.unbind()
    }

    /**
     * Unbinding first and returning true lets RecyclerView recycle a holder it would otherwise
     * discard.
     */
    override fun onFailedToRecycleView(holder: HybridArticleViewHolder): Boolean {
        holder.unbind()
        return true
    }

    // Up to three random articles, skipping the current one and the one right after it
    internal fun getRelatedArticles(
        basePosition: Int,
        articles: List<Article>
    ): List<RelatedData> = articles.asSequence()
        .withIndex()
        .filter { it.index != basePosition && it.index != basePosition + 1 }
        .shuffled()
        .take(3)
        .map { RelatedData.fromArticle(it.value, it.index) }
        .toList()

    /**
     * One row's bind input, built in setData and passed unchanged to holder.bind.
     */
    data class StreamArticleData(
        val article: Article,
        val subcategory: Subcategory,
        val isLastArticle: Boolean,
        val relatedData: List<RelatedData>
    )

    /**
     * dataIndex is the article's index in the list given to setData, which is also its adapter
     * position.
     */
    data class RelatedData(
        val title: String?,
        val summary: String?,
        val imageUrl: String?,
        val clickAction: ClickAction,
        val dataIndex: Int
    ) {
        companion object {
            /**
             * imageUrl is the first image media's url, or null when the article has no image
             * media.
             */
            @JvmStatic
            fun fromArticle(article: Article, index: Int) = RelatedData(
                title = article.title,
                summary = article.summary,
                imageUrl = article.getMedia(MediaItem.MediaType.IMAGE)
                    .firstOrNull()
                    ?.entry
                    ?.url,
                clickAction = article.clickAction,
                dataIndex = index
            )

        }
    }

    /**
     * The bind, visibility and unbind calls the adapter makes on holders over their lifecycle.
     */
    interface HybridArticleAdapterViewHolder {
        fun bind(data: StreamArticleData)
        fun setVisibility(isVisible: Boolean)
        fun unbind()
    }

}
