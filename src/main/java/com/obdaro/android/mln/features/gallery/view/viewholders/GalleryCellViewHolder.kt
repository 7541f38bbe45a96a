/*
 * Binds one gallery image into a list cell and opens a full-screen image viewer when the image is
 * tapped. The init block resolves the image, description and author views once, and throws at
 * creation if any is missing or of the wrong type. setData attaches the click listener and sets
 * the image's transition name to its URL. A tap is forwarded to the presenter's launchNavigation,
 * and navigateTo reads that transition name back to build a shared-element animation. detach
 * clears the listener, so a detached cell stops forwarding taps until setData runs again.
 */
package com.obdaro.android.mln.features.gallery.view.viewholders

import android.app.Activity
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.app.ActivityOptionsCompat
import androidx.core.view.ViewCompat
import com.obdaro.android.mln.R
import com.obdaro.android.mln.features.gallery.presenter.GalleryCellPresenter
import com.obdaro.android.mln.features.gallery.presenter.model.GalleryImageData
import com.obdaro.android.mln.features.gallery.view.activities.ImageViewerActivity
import com.ixrotor.android.mln.kotlin.extensions.bindOrHide
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.ixrotor.android.mln.streams.util.MarginItemDecoration
import com.ixrotor.android.mln.views.AspectImageView

class GalleryCellViewHolder(view: View) : PresentableViewHolder<GalleryCellPresenter.View, GalleryCellPresenter>(view), GalleryCellPresenter.View, View.OnClickListener, MarginItemDecoration.Augmentor {
    private val imageView: AspectImageView
    private val descriptionTextView: TextView
    private val authorTextView: TextView
    override fun setData(data: GalleryImageData) {
        imageView.setOnClickListener(this)
        // navigateTo reads this name back through ViewCompat; without it no scene transition is
        // built and the viewer opens plainly.
        imageView.transitionName = data.url
        imageView.loadImage(data.url, data.ratio)

        //TODO Single image view presenter and viewholder to differentiate between title and description
        descriptionTextView.bindOrHide(if (data.description.isNullOrBlank()) data.title else data.description) { text = it }
        authorTextView.bindOrHide(data.author) { text = it }
    }

    override fun detach() {
        // setData re-attaches the listener, so a rebound cell responds to taps again.
        imageView.setOnClickListener(null)
    }

    override fun onClick(v: View) {
        // presenter is nullable, so a tap with no presenter bound does nothing.
        presenter?.launchNavigation()
    }

    override fun navigateTo(data: GalleryImageData) {
        val context = itemView.context
        val intentToLaunch = ImageViewerActivity.newIntentWithTransition(context, data.uri, ImageViewerActivity.ImageData(data.url, data.share, data.title, data.description, data.credit))
        // The cast yields null if the view's context is not an Activity, for example a wrapped
        // context.
        val activity = itemView.context as? Activity
        val transitionName = ViewCompat.getTransitionName(imageView)
        // Both the activity and a transition name are required; otherwise the options are null, a
        // null bundle is passed, and the viewer starts without the shared-element animation.
        val optionsCompat = if (activity != null && transitionName != null) ActivityOptionsCompat.makeSceneTransitionAnimation(activity, imageView, transitionName) else null
        context.startActivity(intentToLaunch, optionsCompat?.toBundle())
    }

    /**
     * Left empty, so this cell does not change the margins that MarginItemDecoration computes.
     */
    override fun onAugmentMargins(outRect: Rect) {}

    companion object {
        @JvmField
        val FACTORY: ViewHolderFactory<GalleryCellViewHolder> = object : ViewHolderFactory<GalleryCellViewHolder> {
            override fun createViewHolder(parent: ViewGroup): GalleryCellViewHolder {
                val inflater = LayoutInflater.from(parent.context)
                val view = inflater.inflate(R.layout.view_gallery_item, parent, false)
                return GalleryCellViewHolder(view)
            }

            override fun getViewHolderType(): Class<GalleryCellViewHolder> {
                return GalleryCellViewHolder::class.java
            }
        }
    }

    init {
        // Each lookup fails with the resource entry name, so a layout without these ids breaks at
        // creation rather than on the first bind.
        imageView = view.findViewById<View>(R.id.image) as? AspectImageView
            ?: throw IllegalStateException("Unable to find view with id ${view.resources.getResourceEntryName(R.id.image)} and type AspectImageView")
        descriptionTextView = view.findViewById<View>(R.id.view_gallery_item_image_description) as? TextView
            ?: throw IllegalStateException("Unable to find view with id ${view.resources.getResourceEntryName(R.id.view_gallery_item_image_description)} and type TextView")
        authorTextView = view.findViewById<View>(R.id.view_gallery_item_author_text) as? TextView
            ?: throw IllegalStateException("Unable to find view with id ${view.resources.getResourceEntryName(R.id.view_gallery_item_author_text)} and type TextView")
    }
}
