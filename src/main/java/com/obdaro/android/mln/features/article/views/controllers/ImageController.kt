/*
 * Binds an image article: it loads the first image, shows a photo count with a gallery icon when
 * there are several images, and opens a gallery or a single image viewer on click. The gallery
 * listener is kept in a field so setCardMode can swap it with the footer listener. In card mode,
 * taps on the image and on the whole view go to the footer listener instead.
 */
package com.obdaro.android.mln.features.article.views.controllers

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.content.navigation.MlnUriIntents
import com.obdaro.android.mln.features.article.views.viewholders.HybridArticleViewHolder
import com.obdaro.android.mln.features.gallery.view.activities.GalleryActivity
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.impl.MediaItem
import com.ixrotor.android.mln.views.CropImageView

class ImageController(nativeView: View) : NativeController(nativeView), HybridArticleViewHolder.CardProgressListener {

    private val imageView: CropImageView = (nativeView.findViewById<View>(R.id.image_view) as? CropImageView)
            ?: error("Unable to find view with id ${nativeView.resources.getResourceEntryName(R.id.image_view)} and type CropImageView")
    private val galleryText: TextView = (nativeView.findViewById<View>(R.id.gallery_text) as? TextView)
            ?: error("Unable to find view with id ${nativeView.resources.getResourceEntryName(R.id.gallery_text)} and type TextView")
    private val galleryIconView: ImageView = (nativeView.findViewById<View>(R.id.gallery_icon) as? ImageView)
            ?: error("Unable to find view with id ${nativeView.resources.getResourceEntryName(R.id.gallery_icon)} and type ImageView")
    /**
     * Null after unbind, so leaving card mode at that point attaches no click listener.
     */
    private var galleryListener: View.OnClickListener? = null

    override fun bind(article: Article, subcategory: Subcategory) {
        super.bind(article, subcategory)
        val mediaEntries = article.getMedia(MediaItem.MediaType.IMAGE).toList()
        // With 3 images the header is shown with a count of 3; with one or zero images it is
        // hidden, though its text is still set.
        showGallery(mediaEntries.size > 1, mediaEntries.size)
        var imageUri: String? = null
        // With no image entry, imageUri stays null and no image is loaded.
        mediaEntries.firstOrNull()?.entry?.let { entry ->
            imageUri = entry.url
            imageView.loadImage(entry.url, 0.6363636f)
        }

        galleryListener = View.OnClickListener {
            val context = nativeView.context
            // The label falls back to the image URL and then to "unknown", so the event always
            // gets a non-null title.
            val displayTitle = article.title ?: imageUri ?: "unknown"
            recordMediaViewEvent(subcategory.parent, subcategory, displayTitle, imageUri
                    ?: "unknown", MediaItem.MediaType.IMAGE)
            context.startActivity(
                    if (mediaEntries.size > 1) { // Collection, gallery father!
                        GalleryActivity.newIntent(context, article.clickAction.contentUri, false)
                    } else {
                        MlnUriIntents.forImageViewer(context, article.clickAction.contentUri)
                    })
        }
        // In card mode the image keeps the footer listener set by setCardMode, so the gallery
        // listener is only stored.
        if (!isCardMode) {
            imageView.setOnClickListener(galleryListener)
        }

        configureTitle(titleView, article.title)
    }

    override fun unbind() {
        super.unbind()
        // Skipped in card mode so the footer listener set by setCardMode stays in place.
        if (!isCardMode) {
            imageView.setOnClickListener(null)
        }
        galleryListener = null
    }

    override fun setCardMode(shouldBeCard: Boolean, footerListener: View.OnClickListener) {
        // Repeated calls with the same mode do nothing, so listeners are not reattached.
        if (shouldBeCard == isCardMode) {
            return
        }
        if (shouldBeCard) {
            cardModePaddingView.visibility = View.VISIBLE
            imageView.setOnClickListener(footerListener)
            nativeView.setOnClickListener(footerListener)
        } else {
            cardModePaddingView.visibility = View.GONE
            nativeView.setOnClickListener(null)
            // Restores the gallery listener from the latest bind, which may be null if the view
            // was unbound.
            imageView.setOnClickListener(galleryListener)
        }
        isCardMode = shouldBeCard
    }

    private fun showGallery(shouldShow: Boolean, size: Int) {
        val visibility = if (shouldShow) View.VISIBLE else View.GONE
        // The plural form is chosen by size, and size is also passed as the string argument.
        galleryText.text = nativeView.context.resources.getQuantityString(R.plurals.gallery_header_photo, size, size.toString())
        galleryText.visibility = visibility
        galleryIconView.visibility = visibility
    }

    override fun onCardProgress(percentCard: Float) {
        imageView.previewPercent = percentCard
    }
}
