/*
 * Binds one VideoData to a VideoView reached through a WeakRef delegate. attachView pushes every
 * field to the view. setVastTag and recordVideoView reach the view only while one is attached, and
 * keep state so a later attach or call can still use it. detach stops the view, detaches it and
 * drops the reference. Factory builds a presenter for every VideoData.
 */
package com.obdaro.android.mln.app.ui.stream.video

import android.net.Uri
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.impl.Shareable
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.StreamAdapter

class VideoPresenter(private val data: VideoData) : ListPresenter<VideoPresenter.VideoView> {

    interface VideoView {
        fun onRecordVideoView(cat: Category, subcat: Subcategory, title: String, videoUrl: String)
        fun onShare(share: Shareable.Share)
        fun setArtwork(imageUrl: String?)
        fun setVideo(videoUrl: String?, videoTitle: String?, videoId: String?, vastUri: Uri?)
        fun setTitle(title: String?)
        fun setPubDate(pubDate: Long?)
        fun setShare(share: Shareable.Share?)
        fun setContent(content: String?)
        val shareData: Shareable.Share?
        fun stop()
        fun detach()
    }

    override fun getViewType(): Class<VideoView> = VideoView::class.java

    /**
     * Reads can give null, so every use checks the view before calling it.
     */
    private var viewRef: VideoView? by WeakRef(null)


    var position: Long = 0

    /**
     * Guards onRecordVideoView so it fires at most once per presenter, even across reattaches.
     */
    private var recorded: Boolean = false
    /**
     * Kept so a later attachView hands the same tag to the new view.
     */
    private var vastUri: Uri? = null

    val content: String? get() = data.content
    val shareData: Shareable.Share? get() = data.shareData


    fun setVastTag(vastUri: Uri?) {
        // Only the first non-null tag sticks; passing null leaves the slot open for a later call.
        // With no view attached the tag is only stored and applied on the next attach.
        if (this.vastUri == null) {
            this.vastUri = vastUri
            viewRef?.setVideo(data.videoUrl, data.videoTitle, data.videoId, vastUri)
        }
    }


    fun recordVideoView() {
        val view: VideoView? = viewRef
        val videoUrl: String? = data.videoUrl
        // If the view or videoUrl is missing, recorded stays false so a later call can still
        // record.
        if (!recorded && view != null && videoUrl != null) {
            recorded = true
            // The title falls back to videoUrl when the article has no title.
            view.onRecordVideoView(
                    cat = data.subCat.parent,
                    subcat = data.subCat,
                    title = data.articleTitle ?: videoUrl,
                    videoUrl = videoUrl)
        }
    }

    override fun attachView(view: VideoView) {
        viewRef = view
        view.setVideo(
                videoUrl = data.videoUrl,
                videoTitle = data.videoTitle,
                videoId = data.videoId,
                vastUri = vastUri)
        view.setArtwork(data.stillUrl)
        view.setTitle(data.articleTitle)
        view.setContent(data.content)
        view.setPubDate(data.pubTime)
        view.setShare(data.share)
    }

    override fun detach() {
        // Stops playback before the view detaches.
        viewRef?.stop()
        viewRef?.detach()
        viewRef = null

    }

    class Factory : StreamAdapter.PresenterFactory<VideoData, VideoView, VideoPresenter> {

        override fun createPresenter(data: VideoData) = VideoPresenter(data)

        /**
         * Accepts any VideoData.
         */
        override fun canCreate(data: VideoData) = true
    }

}
