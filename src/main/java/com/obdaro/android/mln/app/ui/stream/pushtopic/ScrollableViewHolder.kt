/*
 * Shows a horizontally scrolling row of push-topic cards inside a stream item, with a "see all"
 * link that opens the push customization screen for news. The recycler and link views are looked
 * up when the holder is built, and a missing or wrongly typed view fails at once. The init block
 * adds card spacing, tints the link and wires its click. The presenter then hands over the list
 * through setData, which builds the adapter and layout manager. The nested Factory inflates the
 * layout and wraps it in a new holder.
 */
package com.obdaro.android.mln.app.ui.stream.pushtopic

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.activity.PushCustomizationActivity
import com.obdaro.android.mln.app.ui.stream.util.StreamExtensionBuilder
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.content.data.PushType
import com.ixrotor.android.mln.kotlin.extensions.context
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.StreamDataListAdapter
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.ixrotor.android.mln.streams.util.MarginItemDecoration

class ScrollableViewHolder(itemView: View) : PresentableViewHolder<ScrollablePresenter.View, ScrollablePresenter>(itemView), ScrollablePresenter.View, MarginItemDecoration.Augmentor {
    private var streamAdapter: StreamDataListAdapter? = null
    /**
     * The safe cast plus elvis turns either a missing view or a view of another type into an
     * IllegalStateException that names the resource entry.
     */
    private val recyclerView: RecyclerView = itemView.findViewById<View>(R.id.recycler_view) as? RecyclerView
            ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.recycler_view)} and type RecyclerView")
    private val seeAllTextView: TextView = itemView.findViewById<View>(R.id.see_all) as? TextView
            ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.see_all)} and type TextView")

    init {
        val cardSpacing = context.resources.getDimension(R.dimen.push_topics_card_spacing)
        // The first spec takes its spacing from the dimension resource, and the second uses a
        // fixed 10f.
        recyclerView.addItemDecoration(MarginItemDecoration(MarginItemDecoration.Spec.newSpec(cardSpacing), MarginItemDecoration.Spec.newSpec(10f)))
        seeAllTextView.setTextColor(MobileLocalNews.getAppThemeTinter().color)
        seeAllTextView.setOnClickListener { navigate() }
    }

    private fun navigate() {
        val intent = PushCustomizationActivity.getLaunchIntent(context, PushType.NEWS)
        context.startActivity(intent)
    }

    /**
     * Each call builds a new adapter and a new horizontal layout manager, so any earlier adapter
     * is replaced rather than updated.
     */
    override fun setData(dataList: List<PushTopicData>) {
        val extensions = StreamExtensionBuilder().pushTopicCard(true).createExtensions()
        streamAdapter = StreamDataListAdapter(extensions)
        streamAdapter?.setData(dataList)
        streamAdapter?.notifyDataSetChanged()
        recyclerView.adapter = streamAdapter
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    }

    /**
     * Only the top, left and right edges of the rect passed in are zeroed. The bottom keeps
     * whatever value the decoration already put there.
     */
    override fun onAugmentMargins(outRect: Rect) {
        outRect.top = 0
        outRect.right = 0
        outRect.left = 0
    }

    /**
     * Nothing is released here, so the adapter and click listener stay on the views.
     */
    override fun detach() {}

    class Factory : ViewHolderFactory<ScrollableViewHolder> {
        override fun createViewHolder(parent: ViewGroup): ScrollableViewHolder {
            // attachToRoot is false, so the parent only supplies layout params and the inflated
            // view is returned unattached.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.view_scrollable_viewholder, parent, false)
            return ScrollableViewHolder(view)
        }

        override fun getViewHolderType(): Class<ScrollableViewHolder> = ScrollableViewHolder::class.java
    }
}
