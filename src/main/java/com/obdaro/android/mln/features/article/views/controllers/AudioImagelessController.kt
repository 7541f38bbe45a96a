/*
 * Binds an audio article to a card with no image: the title is led by a tinted speaker icon, and a
 * play icon and its background share one click listener. On click it logs a media view event when
 * an audio URL exists, then starts audio through AudioService if the content URI has an article
 * filter, or shows a toast otherwise. The icon span is built once per controller, and unbind
 * removes both listeners.
 */
package com.obdaro.android.mln.features.article.views.controllers

import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.audio.AudioService
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.impl.MediaEntry
import com.obdaro.mlndata.content.impl.MediaItem
import com.obdaro.mlndata.content.uri.MlnUri
import com.ixrotor.android.mln.views.utils.AppThemeTinter

class AudioImagelessController(nativeView: View) : NativeController(nativeView) {

    /**
     * The tint filter is applied once here, not on each bind, so it stays on the icon across
     * rebinds.
     */
    private val playIcon: ImageView = ((nativeView.findViewById<View>(R.id.audio_play_icon) as? ImageView)
            ?: error("Unable to find view with id ${nativeView.resources.getResourceEntryName(R.id.audio_play_icon)} and type ImageView")).apply {
        setColorFilter(MobileLocalNews.getAppThemeTinter().tintFilter())
    }
    private val playBackground: ImageView = (nativeView.findViewById<View>(R.id.audio_background) as? ImageView)
            ?: error("Unable to find view with id ${nativeView.resources.getResourceEntryName(R.id.audio_background)} and type ImageView")
    private val icon: SpannableString = getIcon()

    override fun bind(article: Article, subcategory: Subcategory) {
        super.bind(article, subcategory)

        val listener = View.OnClickListener {
            // The audio URL is looked up at click time, and the event is skipped when the article
            // has no audio entry or URL.
            val mediaEntry: MediaEntry? = article.getMedia(MediaItem.MediaType.AUDIO).firstOrNull()?.entry
            mediaEntry?.url?.let { url ->
                val displayTitle = article.title ?: url
                recordMediaViewEvent(subcategory.parent, subcategory, displayTitle, url,
                        MediaItem.MediaType.AUDIO)
            }
            val contentUri: MlnUri = article.clickAction.contentUri
            // Playback depends only on the click action's article filter, not on whether an audio
            // entry was found above.
            if (contentUri.articleFilter != null) {
                AudioService.Control.startAudio(nativeView.context, contentUri)
            } else {
                Toast.makeText(nativeView.context, "Unable to get audio source.", Toast.LENGTH_SHORT).show()
            }
        }

        playIcon.setOnClickListener(listener)
        playBackground.setOnClickListener(listener)

        // The icon and a space come before the title, and when the drawable was missing the prefix
        // is just the space.
        configureTitle(titleView, SpannableStringBuilder().append(icon, " "), article.title)
    }

    override fun unbind() {
        super.unbind()

        // Removing both listeners keeps a recycled view from acting on the previous article.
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
}
