/*
 * Drives an article tease row. attachView pushes media type, style, title, a clipped description,
 * the image and the footer into the view, and later user actions go back to that same view. The
 * view is held through a WeakRef-delegated property and cleared on detach, so actions taken while
 * no view is attached are silently dropped. The nested Factory picks this presenter only for data
 * whose condensed flag and primary media class both equal its own.
 */
package com.obdaro.android.mln.app.ui.stream.content.article

import com.obdaro.android.mln.categoryviewer.ArticleImageData
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.impl.ClickAction
import com.obdaro.mlndata.content.impl.MediaItem.MediaType
import com.obdaro.mlndata.content.impl.MediaItem.MediaType.VIDEO
import com.obdaro.mlndata.content.impl.Shareable
import com.obdaro.mlndata.content.uri.MlnUri
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.StreamAdapter

class ArticleTeasePresenter(private val data: ArticleStreamData) :
    ListPresenter<ArticleTeasePresenter.View> {

    private var viewRef: View? by WeakRef(null)

    fun share() {
        // Throws IllegalStateException when the content has no share data, even if no view is
        // attached.
        val shareData = data.contentData.shareData ?: error("Unable to share unsharable article")
        viewRef?.also { view -> view.share(shareData) }
    }

    fun navigate(shouldAutoPlay: Boolean = false) {
        // The share link, when present, is passed beside the click action as a fallback URL.
        viewRef?.also { view ->
            view.navigate(data.contentData.clickAction, data.contentData.shareData?.link, shouldAutoPlay)
        }
    }

    fun launchAudio() {
        val mlnUri = data.contentData.clickAction.contentUri
        // Each launch method forwards the click action's URI only when it carries an article
        // filter; otherwise nothing happens.
        mlnUri.articleFilter?.let {
            viewRef?.onLaunchAudio(mlnUri)
        }
    }

    fun launchVideoStream() {
        val mlnUri = data.contentData.clickAction.contentUri
        mlnUri.articleFilter?.let {
            viewRef?.onLaunchVideoStream(mlnUri)
        }
    }

    fun launchImageStream() {
        val mlnUri = data.contentData.clickAction.contentUri
        mlnUri.articleFilter?.let {
            viewRef?.onLaunchImageStream(mlnUri)
        }
    }

    override fun attachView(view: View) {
        // Stored before any setter runs so that later actions reach this view.
        viewRef = view
        view.setMediaType(
            data.primaryMedia?.mediaClass,
            data.imageCount,
            data.contentData.duration
        )
        // Only video rows get setVideoUrl; other media types never receive it.
        if (data.primaryMedia?.mediaClass == VIDEO) {
            view.setVideoUrl(data.videoUrl)
        }
        view.setStyle(data.style)
        view.setTitle(data.contentData.title)
        val desc =
            data.contentData.description?.let {
                // Keeps at most 800 characters: a 1200 character description becomes its first
                // 800, while 800 or fewer pass through unchanged.
                if (it.length >= DESC_CHAR_LIMIT) it.substring(0, DESC_CHAR_LIMIT) else it
            }
        view.setDescription(desc, data.contentData.duration)
        view.setImage(data.image)
        // The flag tells the view whether share data exists, which is the same condition under
        // which share() does not throw.
        view.setFooter(data.contentData.pubEpoch, data.contentData.shareData != null)
    }

    override fun detach() {
        // The view is told to detach before the reference is cleared, so it can release its own
        // state.
        viewRef?.also { view -> view.detach() }
        viewRef = null
    }

    override fun getViewType(): Class<View> {
        return View::class.java
    }

    interface View {
        fun setMediaType(type : MediaType?, imageCount : Int, duration : Int?)
        fun setStyle(style: Article.Style)

        fun setTitle(title: String?)

        fun setDescription(description: String?, duration: Int?)

        fun setImage(imageData: ArticleImageData?)

        fun setVideoUrl(videoUrl: String?)

        fun setFooter(pubEpoch: Long?, shareable: Boolean)

        fun navigate(clickAction: ClickAction, fallbackUrl: String?, shouldAutoPlay: Boolean)

        fun share(data: Shareable.Share)

        fun detach()

        fun onLaunchAudio(uri: MlnUri)

        fun onLaunchVideoStream(uri: MlnUri)

        fun onLaunchImageStream(uri: MlnUri)
    }

    class Factory(
        private val condensed: Boolean,
        private val mediaType: MediaType?
    ) : StreamAdapter.PresenterFactory<ArticleStreamData, View, ArticleTeasePresenter> {

        override fun canCreate(data: ArticleStreamData): Boolean {
            val sameCondensed = data.condensed == condensed
            // A null factory media type matches rows with no primary media or with a null media
            // class.
            val sameMediaType = data.primaryMedia?.mediaClass == mediaType
            return sameCondensed && sameMediaType
        }

        override fun createPresenter(data: ArticleStreamData): ArticleTeasePresenter {
            return ArticleTeasePresenter(data)
        }
    }

    companion object {
        private const val DESC_CHAR_LIMIT = 800
    }
}
