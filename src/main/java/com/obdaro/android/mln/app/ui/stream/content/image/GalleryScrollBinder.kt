/*
 * Feeds a horizontal list of article images into a RecyclerView. setImages replaces the whole
 * backing list and redraws every row, onCreateViewHolder inflates one sized image cell per row,
 * and onBindViewHolder passes the image at that position to Picasso. Taps on a cell report the
 * cell's adapter position back through the ClickListener given to the constructor.
 */
package com.obdaro.android.mln.app.ui.stream.content.image

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.categoryviewer.ArticleImageData
import com.google.android.material.imageview.ShapeableImageView
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.kotlin.extensions.getContext
import com.squareup.picasso.Picasso

class GalleryScrollBinder(listener: ClickListener) :
        RecyclerView.Adapter<GalleryScrollBinder.ImageHolder>() {
    /**
     * Nullable read of the constructor's listener; each new holder gets whatever this yields at
     * the moment it is created.
     */
    private val listener: ClickListener? by WeakRef(listener)

    private val imageList = mutableListOf<ArticleImageData>()

    /**
     * Copies the given list, so later changes to the caller's list do not reach the adapter; empty
     * input clears every row.
     */
    fun setImages(images: List<ArticleImageData>) {
        imageList.clear()
        imageList.addAll(images)

        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_gallery_tease_scroll_img, parent, false)

        return ImageHolder(view, listener)
    }

    override fun onBindViewHolder(holder: ImageHolder, position: Int) {
        holder.bind(imageList[position])
    }

    override fun getItemCount() = imageList.size

    class ImageHolder(itemView: View, listener: ClickListener?) : RecyclerView.ViewHolder(itemView) {
        companion object {
            const val HEIGHT_RATIO = 2.0 / 3.0
        }

        private val listenerRef: ClickListener? by WeakRef(listener)
        private val imageView: ShapeableImageView

        init {
            imageView = itemView.findViewById<View>(R.id.image1) as? ShapeableImageView
                    ?: throw IllegalStateException("Unable to find view with id " +
                            itemView.resources.getResourceEntryName(R.id.image1) +
                            " and type ShapeableImageView")

            // Image height follows a fraction of the screen width
            val imageHeight = (getContext().resources.displayMetrics.widthPixels * .586 * HEIGHT_RATIO).toInt()

            // With a 1080-pixel-wide screen the height is 1080 × .586 × 2/3 = 421.92, truncated to
            // 421 pixels; existing layout params keep their width and only take this height.
            imageView.layoutParams =
                    imageView.layoutParams?.apply { height = imageHeight }
                            ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeight)

            // Reads the holder's adapter position at click time rather than at bind time, so the
            // reported index reflects where the row currently sits.
            imageView.setOnClickListener { listenerRef?.onClick(adapterPosition) }
        }

        fun bind(data: ArticleImageData) {
            // fit() sizes the load to the measured ImageView, and the placeholder shows until the
            // URL has loaded.
            Picasso.get()
                    .load(data.url)
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.image_placeholder)
                    .into(imageView)
        }
    }

    interface ClickListener {
        fun onClick(position: Int)
    }
}
