/*
 * Binds a gallery teaser card in a news stream. A presenter pushes the title, description, footer
 * and images into the holder through the GalleryTeasePresenter.View methods, and taps go back to
 * the presenter as openImage, share or navigate calls. The sealed base class wires the shared text
 * views, the share button and the click listeners. Three private subclasses differ only in how
 * images are shown: one image, a fixed set of image views, or a horizontal RecyclerView. The
 * companion factory inflates the layout for a display format and picks the matching subclass.
 */
package com.obdaro.android.mln.app.ui.stream.content.image

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.ui.stream.util.DateUtils
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.categoryviewer.ArticleImageData
import com.obdaro.android.mln.content.navigation.MlnUriIntents
import com.obdaro.mlndata.content.impl.ClickAction
import com.obdaro.mlndata.content.impl.Shareable
import com.obdaro.mlndata.content.uri.MlnUri
import com.google.android.material.imageview.ShapeableImageView
import com.ixrotor.android.mln.kotlin.extensions.allViews
import com.ixrotor.android.mln.kotlin.extensions.bindOrHide
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.ixrotor.android.mln.streams.util.MarginItemDecoration
import com.squareup.picasso.Picasso

/**
 * Finds a child view of the given type, failing with a descriptive message when it is missing.
 */
private inline fun <reified T : View> View.findViewOrThrow(id: Int): T =
    findViewById<View>(id) as? T
        ?: error("Unable to find view with id ${resources.getResourceEntryName(id)} and type ${T::class.java.simpleName}")

sealed class GalleryTeaseViewHolder private constructor(itemView: View) :
    PresentableViewHolder<GalleryTeasePresenter.View, GalleryTeasePresenter>(itemView),
    GalleryTeasePresenter.View {
    private val titleView: TextView = itemView.findViewOrThrow(R.id.view_gallery_title)
    private val descriptionView: TextView = itemView.findViewOrThrow(R.id.view_gallery_subtitle)
    private val dateTextView: TextView = itemView.findViewOrThrow(R.id.article_card_footer_text)
    // The tint is applied once, at construction, so the theme color in effect then is the one the
    // button keeps.
    private val shareButton = itemView.findViewOrThrow<ImageView>(R.id.article_card_footer_share_button).apply {
        setColorFilter(MobileLocalNews.getAppThemeTinter().color)
    }
    // The cast requires the inflated root to be a ViewGroup, or construction fails. Each
    // ImageView's position in this traversal becomes the index passed to openImage.
    private val imageViewList = (itemView as ViewGroup).allViews().mapNotNull { it as? ImageView }.toList()

    init {
        imageViewList.forEachIndexed { index, imageView ->
            imageView.setOnClickListener {
                // A safe call, so taps before a presenter is attached do nothing.
                presenter?.openImage(index)
            }
        }
        // This must come after the loop above: the share button is itself an ImageView under
        // itemView, so it also got an openImage listener, and assigning here replaces it.
        shareButton.setOnClickListener {
            presenter?.share()
        }
        // Taps on the card that no child listener handles open the content screen.
        itemView.setOnClickListener {
            presenter?.navigate()
        }
    }

    override fun setTitle(title: String?) {
        titleView.bindOrHide(title) { text = it }
    }

    override fun setDescription(description: String?) {
        descriptionView.bindOrHide(description) { text = it }
    }

    override fun setFooter(imageCount: Int, pubDate: Long?, shareable: Boolean) {
        // A null pubDate sets an empty string, so a recycled holder does not keep the previous
        // card's date.
        dateTextView.text = (pubDate?.let { DateUtils.formatElapsedTime(itemView.context.resources, it) }) ?: ""
        // GONE, not INVISIBLE, so the hidden button takes no space in the footer.
        shareButton.visibility = if (shareable) View.VISIBLE else View.GONE
    }

    override fun share(data: Shareable.Share) {
        itemView.context.startActivity(MlnUriIntents.shareIntent(itemView.context, data))
    }

    override fun navigate(screenType: ClickAction.ScreenType, contentUri: MlnUri, fallbackUrl: String?) {
        itemView.context.startActivity(
            MlnUriIntents.forScreen(
                itemView.context,
                screenType,
                contentUri,
                fallbackUrl
            )
        )
    }

    private class SingleImage(itemView: View) : GalleryTeaseViewHolder(itemView) {
        private val imageView: ShapeableImageView = itemView.findViewOrThrow(R.id.image1)

        /**
         * Subclass init runs after the base init, so this listener replaces the one the base gave
         * this view, and taps always open image 0.
         */
        init {
            imageView.setOnClickListener {
                presenter?.openImage(0)
            }
        }

        override fun setImages(images: List<ArticleImageData>) {
            // With an empty list nothing is loaded and the view is left as it was. fit and
            // centerCrop scale the image to fill the view's bounds.
            images.firstOrNull()
                ?.let { Picasso.get().load(it.url).fit().centerCrop().placeholder(R.drawable.image_placeholder).into(imageView) }
        }
    }

    private class MultiImage(itemView: View) : GalleryTeaseViewHolder(itemView) {
        /**
         * The order of views in this traversal decides which image index each view shows and
         * reports.
         */
        private val imageList = itemView.findViewOrThrow<ViewGroup>(R.id.tease_root)
            .allViews()
            .mapNotNull { it as? ImageView }.toList()

        /**
         * Runs after the base init and replaces its listeners on these views with indices into
         * imageList.
         */
        init {
            imageList.forEachIndexed { index, imageView ->
                imageView.setOnClickListener {
                    presenter?.openImage(index)
                }
            }
        }

        override fun setImages(images: List<ArticleImageData>) {
            // Extra images beyond the number of views are dropped. Views beyond the list size are
            // cleared, which matters when a holder is recycled for a gallery with fewer images.
            val maxView = minOf(images.size, imageList.size)
            // For example, 5 images and 3 views give maxView 3, so images 0 to 2 are loaded and
            // the other two are not shown.
            for (index in 0 until maxView) {
                val imageView = imageList[index]
                val image = images[index]
                Picasso.get().load(image.url).fit().centerCrop().placeholder(R.drawable.image_placeholder).into(imageView)
            }
            // For example, 1 image and 3 views clear views 1 and 2.
            for (index in maxView until imageList.size) {
                // A pending load for this view is cancelled first, so a late result cannot fill
                // the view after it has been cleared.
                Picasso.get().cancelRequest(imageList[index])
                imageList[index].setImageDrawable(null)
            }
        }
    }

    private class Scroller(itemView: View) : GalleryTeaseViewHolder(itemView), GalleryScrollBinder.ClickListener, MarginItemDecoration.Augmentor {
        /**
         * The binder is given this holder as its ClickListener, and onClick relays the tapped
         * position to the presenter.
         */
        private val adapter = GalleryScrollBinder(this)

        init {
            itemView.findViewOrThrow<RecyclerView>(R.id.imageScrollView).apply {
                // Horizontal and not reversed, so the first image sits at the start edge.
                layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
                adapter = this@Scroller.adapter
                addItemDecoration(
                    MarginItemDecoration(
                        MarginItemDecoration.Spec.newSpec(itemView.context.resources.getDimension(R.dimen.gallery_card_item_inner_padding)),
                        MarginItemDecoration.Spec.newSpec(0f)
                    )
                )
            }
        }

        override fun setImages(images: List<ArticleImageData>) {
            adapter.setImages(images)
        }

        override fun onClick(position: Int) {
            presenter?.openImage(position)
        }

        /**
         * Sets all four sides of the rect to zero whenever the decoration asks this holder to
         * augment margins.
         */
        override fun onAugmentMargins(outRect: Rect) {
            outRect.left = 0
            outRect.right = 0
            outRect.bottom = 0
            outRect.top = 0
        }
    }

    companion object {
        private const val MAX_IMAGE_RATIO = 1.3333334f
        private const val MIN_IMAGE_RATIO = 0.5625f

        @JvmStatic
        fun factory(displayFormat: GalleryTeaseStreamData.DisplayFormat): ViewHolderFactory<GalleryTeaseViewHolder> =
            object : ViewHolderFactory<GalleryTeaseViewHolder> {
                override fun create(parent: ViewGroup): GalleryTeaseViewHolder {
                    // attachToRoot is false because the RecyclerView attaches the view itself;
                    // passing the parent still gives it the parent's layout params.
                    val view = LayoutInflater.from(parent.context).inflate(displayFormat.layout, parent, false)
                    // Only SINGLE and SCROLLER have their own subclasses; every other format gets
                    // MultiImage.
                    return when (displayFormat) {
                        GalleryTeaseStreamData.DisplayFormat.SINGLE -> SingleImage(view)
                        GalleryTeaseStreamData.DisplayFormat.SCROLLER -> Scroller(view)
                        else -> MultiImage(view)
                    }
                }
            }
    }
}
