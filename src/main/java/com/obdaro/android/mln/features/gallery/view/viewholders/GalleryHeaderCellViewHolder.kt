/*
 * Shows a gallery's header cell with its title, a formatted publish time and a pluralised photo
 * count. Each setter takes a nullable value from the presenter, but they treat null differently:
 * the title goes through bindOrHide, the date clears its text, and the count leaves its text
 * unchanged. The init block resolves the three TextViews and throws if any is absent. The holder
 * also reports itself to DividerDecoration as dividable, with a divider on its top edge and no
 * offset.
 */
package com.obdaro.android.mln.features.gallery.view.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.ui.stream.decorations.DividerDecoration
import com.obdaro.android.mln.app.ui.stream.util.DateUtils
import com.obdaro.android.mln.features.gallery.presenter.GalleryHeaderCellPresenter
import com.ixrotor.android.mln.kotlin.extensions.bindOrHide
import com.ixrotor.android.mln.kotlin.extensions.context
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory

class GalleryHeaderCellViewHolder(itemView: View) : PresentableViewHolder<GalleryHeaderCellPresenter.View, GalleryHeaderCellPresenter>(itemView), GalleryHeaderCellPresenter.View, DividerDecoration.Dividable {
    private val titleView: TextView
    private val publisherView: TextView
    private val itemCountView: TextView
    override fun setTitle(title: String?) {
        titleView.bindOrHide(title) { text = it }
    }

    /**
     * The text is assigned on every call, so a null pubTime clears whatever a recycled cell showed
     * before.
     */
    override fun setDate(pubTime: Long?) {
        val res = publisherView.context.resources
        var text: String? = null
        if (pubTime != null) {
            text = DateUtils.formatElapsedTime(res, pubTime)
        }
        publisherView.text = text
    }

    /**
     * Unlike setDate, a null count leaves the earlier text in place.
     */
    override fun setItemCount(count: Int?) {
        if (count != null) {
            // count picks the plural form and is also passed as a string format argument; in
            // English, 1 selects the "one" form and 5 the "other" form.
            itemCountView.text = context.resources.getQuantityString(R.plurals.gallery_header_photo, count, count.toString())
        }
    }

    /**
     * Asks DividerDecoration for a divider along the header's top edge.
     */
    override val direction: DividerDecoration.Dividable.Direction
        get() = DividerDecoration.Dividable.Direction.TOP
    /**
     * Zero offset, so the divider is not shifted.
     */
    override val offset: Int
        get() = 0

    override fun isDividable(): Boolean {
        // Returns true for every header.
        return true
    }

    companion object {
        @JvmField
        val FACTORY: ViewHolderFactory<GalleryHeaderCellViewHolder> = object : ViewHolderFactory<GalleryHeaderCellViewHolder> {
            override fun createViewHolder(parent: ViewGroup): GalleryHeaderCellViewHolder {
                val inflater = LayoutInflater.from(parent.context)
                val view = inflater.inflate(R.layout.view_gallery_header, parent, false)
                return GalleryHeaderCellViewHolder(view)
            }

            override fun getViewHolderType(): Class<GalleryHeaderCellViewHolder> {
                return GalleryHeaderCellViewHolder::class.java
            }
        }
    }

    init {
        // Missing or mistyped views throw an IllegalStateException that names the id, so a faulty
        // layout fails at creation instead of on the first bind.
        titleView = itemView.findViewById<View>(R.id.gallery_title) as? TextView
            ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.gallery_title)} and type TextView")
        publisherView = itemView.findViewById<View>(R.id.publisher) as? TextView
            ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.publisher)} and type TextView")
        itemCountView = itemView.findViewById<View>(R.id.item_count) as? TextView
            ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.item_count)} and type TextView")
    }
}
