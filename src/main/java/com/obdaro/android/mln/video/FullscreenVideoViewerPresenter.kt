package com.obdaro.android.mln.video

import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.impl.MediaItem
import com.obdaro.mlndata.content.impl.Shareable
import com.obdaro.mlndata.content.util.Articles
import com.ixrotor.android.mln.content.filterWithMediaTypes
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import java.io.Serializable
import kotlin.properties.Delegates.observable

class FullscreenVideoViewerPresenter(hasShownAd: Boolean, initialVideo: Video? = null) {
    /**
     * True if the ad has been shown, false otherwise.
     */
    var hasShownAd = hasShownAd
        private set

    /**
     * Yields null while the playlist is empty or playIndex is -1.
     */
    val currentVideo: Video? get() = playlist.getOrNull(playIndex)
    private var playlist: MutableList<Video> = mutableListOf<Video>()
        .apply {
            initialVideo?.also { add(it) }
        }
    /**
     * Starts at 0 when an initial video is given, otherwise -1 so currentVideo is null.
     */
    private var playIndex = playlist.size - 1
    private var loadedVideo: Video? = null

    private var viewRef: View? by WeakRef(null)

    /**
     * True if currentVideo is currently loading or playing and UI locks
     * should be enabled. Returns false otherwise.
     */
    var isPlaying: Boolean by observable(false) { _, oldValue, newValue ->
        if (oldValue != newValue) {
            viewRef?.enablePlayingLocks(newValue)
        }
    }

    /**
     * Attach the [view] to the presenter. The presenter maintains only a weak reference to the view.
     */
    fun attach(view: View) {
        viewRef = view
        loadCurrentVideo()
    }

    /**
     * Detach any [View] currently attached to the presenter.
     */
    fun detach() {
        viewRef?.unloadVideo()
        viewRef?.enablePlayingLocks(false)

        viewRef = null
        // Runs after viewRef is cleared, so the observer sends no second lock change to the
        // detached view.
        isPlaying = false
        // Forgetting the loaded video lets the next attach load it again.
        loadedVideo = null
    }

    /**
     * Set the content for the playlist, starting at the article matched by [startArticleFilter]
     *
     * specifying an [startArticleFilter] will cause the first article for which [startArticleFilter] is true to be used
     *
     * if [startArticleFilter] is not specified, then the first article will be used. If no article matches, or the
     * matching article has no video, the view is ended unless the current video is kept in the playlist.
     *
     * @param content the localArticles to derive a playlist from
     * @param startArticleFilter the predicate used to find an article to used as the index
     */
    fun setContent(content: List<Article>, startArticleFilter: ((Article) -> Boolean)?) {
        val currentVideo = currentVideo

        // Articles without a compatible video entry are dropped, so playlist indexes need not
        // match content indexes.
        val newPlaylist = content.asSequence()
                .filterWithMediaTypes(MediaItem.MediaType.VIDEO)
                .mapNotNullTo(mutableListOf(), ::parseVideo)

        // Find the default selected index

        var newIndex = if (startArticleFilter == null) (if (newPlaylist.isEmpty()) -1 else 0) else startArticleFilter
                .let { content.firstOrNull(it) }
                ?.let { article -> newPlaylist.withIndex().firstOrNull { it.value.guid == article.guid }?.index }
                ?: -1

        // If the currently playing video is playing, we need to make sure we keep it in the list

        currentVideo?.let { newPlaylist.indexOf(currentVideo) }
                ?.also { currentIndex -> newIndex = if (currentIndex >= 0) currentIndex else maxOf(0, newIndex).also { newPlaylist.add(it, currentVideo!!) } }

        when {
        // No starting video was found
            newIndex < 0 -> viewRef?.endView()

        // Otherwise, set the new playlist and index
            else -> {
                playlist = newPlaylist
                playIndex = newIndex

                // The same video stays loaded if it is still current, because loadCurrentVideo
                // compares with loadedVideo.
                loadCurrentVideo()
            }
        }
    }

    /**
     * Update the presenter with whether the ad has been shown. This value will be passed to the view
     * on subsequent requests.
     */
    fun updateHasShownAd(hasShownAd: Boolean) {
        this.hasShownAd = hasShownAd
    }

    /**
     * End the currently playing video.
     */
    fun endVideo() {
        // Guarded so repeated calls unload the view only once.
        if (loadedVideo != null) {
            loadedVideo = null
            viewRef?.unloadVideo()
        }
    }

    /**
     * Initiate a share request.
     */
    fun shareVideo() {
        currentVideo?.shareable?.also {
            viewRef?.share(it)
        }
    }

    private fun parseVideo(article: Article): Video? =
            VideoFilter.getMostCompatibleVideoEntry(article)?.run {
                Video(url, article.guid, article.title, title, videoId, Articles.getShareData(article))
            }

    private fun loadCurrentVideo() {
        val currentVideo = currentVideo
        val viewRef = viewRef

        // Data class equality means an equal Video is not loaded twice; without a view nothing is
        // recorded as loaded, so attach can load it later.
        if (currentVideo != null && loadedVideo != currentVideo && viewRef != null) {
            // Locks are enabled only on the first load; switching between videos leaves them as
            // they are.
            if (loadedVideo == null)
                viewRef.enablePlayingLocks(true)
            loadedVideo = currentVideo
            // Ads are requested only until updateHasShownAd reports that one was shown.
            viewRef.loadVideo(currentVideo, !hasShownAd)
        }
    }

    /**
     * Interface implemented by the view.
     */
    interface View {
        /**
         * Instruct the view to load the specified video.
         * @param video - Video to be played.
         * @param withAds - Indicates whether the view should display ads.
         */
        fun loadVideo(video: Video, withAds: Boolean)

        /**
         * Initiate the view to unload \ release the loaded video.
         */
        fun unloadVideo()

        /**
         * end the view or the activity.
         */
        fun endView()

        /**
         * Show UI locks to prevent user input to the video player. If
         * true, UI locks should be enabled. If false, UI locks should be disabled.
         */
        fun enablePlayingLocks(enable: Boolean)

        /**
         * Show the share UI for the specified share.
         */
        fun share(shareData: Shareable.Share)
    }

    /**
     * Class representing a video.
     *
     * @property url - video URL.
     * @property guid - Article GUID associated with the video.
     * @property articleTitle - Optional parent article title.
     * @property videoTitle - Optional video title.
     */
    data class Video(val url: String, val guid: String, val articleTitle: String?, val videoTitle: String?, val videoId: String?, val shareable : Shareable.Share?) : Serializable
}
