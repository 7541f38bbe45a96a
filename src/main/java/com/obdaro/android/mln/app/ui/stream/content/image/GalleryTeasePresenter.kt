/*
 * Presents one gallery tease. attachView stores the view and pushes the title, description, images
 * and footer into it. Later user actions (openImage, navigate, share) become navigation or share
 * calls on that same view. The stream data stays fixed for the presenter's life, but the view is
 * held only between attachView and detach, so actions sent outside that window reach no view.
 */
package com.obdaro.android.mln.app.ui.stream.content.image

import com.obdaro.android.mln.categoryviewer.ArticleImageData
import com.obdaro.mlndata.content.impl.ClickAction
import com.obdaro.mlndata.content.impl.Shareable
import com.obdaro.mlndata.content.uri.MediaFilter
import com.obdaro.mlndata.content.uri.MlnUri
import com.obdaro.mlndata.content.uri.MlnWrappedUri
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.StreamAdapter

class GalleryTeasePresenter(private val data: GalleryTeaseStreamData) :
        ListPresenter<GalleryTeasePresenter.View> {
    interface View {
        fun setTitle(title: String?)
        fun setDescription(description: String?)
        fun setImages(images: List<ArticleImageData>)
        fun setFooter(imageCount: Int, pubDate: Long?, shareable: Boolean)

        fun share(data: Shareable.Share)
        fun navigate(screenType: ClickAction.ScreenType, contentUri: MlnUri, fallbackUrl: String?)
    }

    /**
     * Starts null; navigate and share use null-safe calls, so they do nothing before attachView or
     * after detach.
     */
    private var viewRef: View? by WeakRef(null)

    /**
     * The index must fall within data.images or the lookup throws. The click action's URI is
     * wrapped with a media filter on that image's URL, while the screen type and fallback link
     * stay those of the whole tease.
     */
    fun openImage(index: Int) {
        val contentUri = MlnWrappedUri.Builder(data.contentData.clickAction.contentUri)
                .withMedia(MediaFilter.UrlFilter(data.images[index].url))
                .build()

        viewRef?.navigate(
                data.contentData.clickAction.screenType,
                contentUri,
                data.contentData.shareData?.link
        )
    }

    fun navigate() {
        val clickAction = data.contentData.clickAction

        viewRef?.navigate(
                clickAction.screenType,
                clickAction.contentUri,
                data.contentData.shareData?.link
        )
    }

    /**
     * Throws when there is no share data, even with no view attached; the footer's shareable flag
     * in attachView comes from the same null check.
     */
    fun share() {
        val shareData = data.contentData.shareData
                ?: throw IllegalStateException("Unable to share unsharable Image Tease")
        viewRef?.share(shareData)
    }

    override fun attachView(view: View) {
        viewRef = view

        view.setTitle(data.contentData.title)
        view.setDescription(data.contentData.description)
        view.setImages(data.images)
        view.setFooter(
            data.images.size,
            data.contentData.pubEpoch,
            data.contentData.shareData != null
        )
    }

    override fun detach() {
        viewRef = null
    }

    override fun getViewType() = View::class.java

    /**
     * One factory per display format; canCreate accepts only data whose displayFormat equals it,
     * so a SCROLLER factory rejects DOUBLE data.
     */
    class Factory(private val format: GalleryTeaseStreamData.DisplayFormat) : StreamAdapter.PresenterFactory<GalleryTeaseStreamData,
            View,
            GalleryTeasePresenter> {
        override fun canCreate(data: GalleryTeaseStreamData) = (data.displayFormat == format)

        override fun createPresenter(data: GalleryTeaseStreamData) = GalleryTeasePresenter(data)
    }
}
