/*
 * Fills one pre-inflated featured-story view with a story's title, its optional body and its
 * image, and shows a media-type badge only for video stories. The child views are looked up once,
 * when the holder is built, and that lookup throws if any of them is missing from the layout.
 * setStory makes the root view visible again, so a holder that was hidden by hide can be reused
 * for another story.
 */
package com.obdaro.android.mln.features.homescreen.views.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.ui.stream.newslist.NewsListData
import com.obdaro.mlndata.content.impl.MediaItem
import com.google.android.material.imageview.ShapeableImageView
import com.ixrotor.android.mln.kotlin.extensions.bindOrHide
import com.ixrotor.android.mln.kotlin.extensions.findViewOrThrow
import com.ixrotor.android.mln.kotlin.extensions.setGone
import com.ixrotor.android.mln.kotlin.extensions.setVisible
import com.squareup.picasso.Picasso

class FeaturedStoriesArticleHolder(val itemView: View) {
    private val titleView = itemView.findViewOrThrow<TextView>(R.id.article_title)
    private val bodyView = itemView.findViewOrThrow<TextView>(R.id.article_body)
    private val imageView = itemView.findViewOrThrow<ShapeableImageView>(R.id.article_image)
    private val mediaTypeImageView = itemView.findViewOrThrow<ImageView>(R.id.article_media_type)

    fun setStory(story: NewsListData.Story) {
        itemView.setVisible()
        titleView.text = story.title
        // The body is bound through bindOrHide, whose block runs with bodyView as receiver, so the
        // assignment sets this TextView's text.
        bodyView.bindOrHide(story.body) { textData ->
            text = textData
        }

        if (story.mediaType == MediaItem.MediaType.VIDEO) {
            // Videos without a still fall back to the default video image
            Picasso.get().load(story.imageUrl ?: itemView.context.resources.getString(R.string.default_video_still))
                .centerCrop().fit().placeholder(R.drawable.image_placeholder).into(imageView)
            mediaTypeImageView.setVisible()

        } else {

        // Unlike the video branch, a non-video story passes its image URL to bindOrHide, with no
        // fallback URL.
        imageView.bindOrHide(story.imageUrl) { imageData ->
            Picasso.get().load(imageData).centerCrop().fit()
                .placeholder(R.drawable.image_placeholder)
                .into(imageView)
        }
            // Clearing the badge here keeps a holder that last showed a video story from keeping
            // its badge.
            mediaTypeImageView.setGone()
        }
    }

    fun hide() {
        itemView.setGone()
    }
}
