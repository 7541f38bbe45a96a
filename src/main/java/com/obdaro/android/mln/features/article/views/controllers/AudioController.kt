/*
 * Binds an audio article to a card that shows its first image, a title led by a tinted speaker
 * icon, and two play targets sharing one click listener. On click it logs a media view event when
 * the article has an audio URL, then starts audio through AudioService or shows a toast. unbind
 * clears both listeners, so each bind should be paired with an unbind. onCardProgress passes card
 * progress straight to the image view.
 */
package com.obdaro.android.mln.features.article.views.controllers

import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.audio.AudioService
import com.obdaro.android.mln.features.article.views.viewholders.HybridArticleViewHolder
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.impl.MediaEntry
import com.obdaro.mlndata.content.impl.MediaItem
import com.obdaro.mlndata.content.uri.MlnUri
import com.ixrotor.android.mln.kotlin.extensions.bindOrHide
import com.ixrotor.android.mln.views.CropImageView
import com.ixrotor.android.mln.views.utils.AppThemeTinter

class AudioController(nativeView: View) : NativeController(nativeView), HybridArticleViewHolder.CardProgressListener {

    /**
     * Each required view is looked up once at construction, and a missing id or wrong view type
     * throws at once, naming the resource entry.
     */
    private val imageView: CropImageView = (nativeView.findViewById<View>(R.id.image_view) as? CropImageView)
            ?: error("Unable to find view with id ${nativeView.resources.getResourceEntryName(R.id.image_view)} and type CropImageView")
    private val playIcon: ImageView = ((nativeView.findViewById<View>(R.id.audio_play_icon) as? ImageView)
            ?: error("Unable to find view with id ${nativeView.resources.getResourceEntryName(R.id.audio_play_icon)} and type ImageView")).apply {
        setColorFilter(MobileLocalNews.getAppThemeTinter().tintFilter())
    }
    private val playBackground: ImageView = (nativeView.findViewById<View>(R.id.audio_background) as? ImageView)
            ?: error("Unable to find view with id ${nativeView.resources.getResourceEntryName(R.id.audio_background)} and type ImageView")
    /**
     * Built once at construction and reused by every bind, so the drawable is fetched once per
     * controller rather than once per article.
     */
    private val icon: SpannableString = getIcon()

    override fun bind(article: Article, subcategory: Subcategory) {
        super.bind(article, subcategory)

        val listener = View.OnClickListener {
            // The audio entry is read when the click happens, from the article captured by this
            // bind call, not when the view is bound.
            val mediaEntry: MediaEntry? = article.getMedia(MediaItem.MediaType.AUDIO).firstOrNull()?.entry
            mediaEntry?.url?.let { url ->
                val displayTitle = article.title ?: url
                recordMediaViewEvent(subcategory.parent, subcategory, displayTitle, url,
                        MediaItem.MediaType.AUDIO)
            }
            val contentUri: MlnUri = article.clickAction.contentUri
            // The event is recorded before this check, so clicking an article with no article
            // filter still logs a view and then shows the toast.
            if (contentUri.articleFilter != null) {
                AudioService.Control.startAudio(nativeView.context, contentUri)
            } else {
                Toast.makeText(nativeView.context, "Unable to get audio source.", Toast.LENGTH_SHORT).show()
            }
        }

        playIcon.setOnClickListener(listener)
        playBackground.setOnClickListener(listener)

        // Only the first image entry is used, and with no image entry bindOrHide receives null in
        // place of a URL.
        val mediaEntry: MediaEntry? = article.getMedia(MediaItem.MediaType.IMAGE).firstOrNull()?.entry

        imageView.bindOrHide(mediaEntry?.url) {
            loadImage(it, 1.0f, Gravity.CENTER)
        }

        // The prefix holds the icon character followed by a space, or only a space when the icon
        // drawable could not be loaded.
        configureTitle(titleView, SpannableStringBuilder().append(icon, " "), article.title)
    }

    override fun unbind() {
        super.unbind()
        // Clearing both targets stops a recycled view from starting the previous article's audio.
        playIcon.setOnClickListener(null)
        playBackground.setOnClickListener(null)
    }

    // Tinted speaker icon as a one-character image span, or empty when the drawable is missing
    private fun getIcon(): SpannableString {
        var iconDrawable: Drawable? = AppThemeTinter.getDrawable(nativeView.context, R.drawable.ic_volume_up_white_18dp, MobileLocalNews.getAppThemeTinter().color)
        iconDrawable?.setBounds(0, 0, iconDrawable.intrinsicWidth, iconDrawable.intrinsicHeight)
        return if (iconDrawable != null) {
            val s = SpannableString(" ")
            s.setSpan(ImageSpan(iconDrawable), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            s
        } else {
            SpannableString("")
        }
    }

    override fun onCardProgress(percentCard: Float) {
        imageView.previewPercent = percentCard
    }
}
