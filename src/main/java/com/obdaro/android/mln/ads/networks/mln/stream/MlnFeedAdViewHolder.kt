/*
 * Renders a feed ad as a card. The card holds an image, a title prefixed by an ad disclaimer chip,
 * a description and a call-to-action, and the holder serves as MlnFeedAdPresenter's view. Tapping
 * the card or the call-to-action starts the ad through the presenter, which calls openAd back with
 * the ad. The chip span is built once per holder and kept, so setTint can recolor it later. The
 * Factory passes its invert flag to every holder it creates, and that flag picks the inverted
 * styling at construction.
 */
package com.obdaro.android.mln.ads.networks.mln.stream

import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.networks.mln.MlnAd
import com.obdaro.android.mln.ads.views.stream.StreamAdUtils
import com.obdaro.android.mln.application.MobileLocalNews
import com.ixrotor.android.mln.kotlin.extensions.context
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook
import com.ixrotor.android.mln.views.StreamFooterViewGroup
import com.ixrotor.android.mln.views.utils.ChipTextSpan
import com.squareup.picasso.Picasso

class MlnFeedAdViewHolder(itemView: View, invert: Boolean):
    PresentableViewHolder<MlnFeedAdPresenter.View, MlnFeedAdPresenter>(itemView),
    StreamTintHook.Tintable, MlnFeedAdPresenter.View {
    /**
     * Each lookup throws with the resource entry name if the inflated layout lacks the id or the
     * view has another type.
     */
    private val cardView: CardView = itemView.findViewById<View>(R.id.root_card) as? CardView
        ?: throw IllegalStateException("Unable to find view with id " +
            itemView.resources.getResourceEntryName(R.id.root_card) + " and type CardView")
    private val imageView: ImageView = itemView.findViewById<View>(R.id.ad_content_image) as? ImageView
        ?: throw IllegalStateException("Unable to find view with id " +
            itemView.resources.getResourceEntryName(R.id.ad_content_image) + " and type ImageView")
    private val adTitleView: TextView = itemView.findViewById<View>(R.id.title) as? TextView
        ?: throw IllegalStateException("Unable to find view with id " +
            itemView.resources.getResourceEntryName(R.id.title) + " and type TextView")
    private val adContentView: TextView = itemView.findViewById<View>(R.id.description) as? TextView
        ?: throw IllegalStateException("Unable to find view with id " +
            itemView.resources.getResourceEntryName(R.id.description) + " and type TextView")
    private val callToAction: TextView = itemView.findViewById<View>(R.id.call_to_action) as? TextView
        ?: throw IllegalStateException("Unable to find view with id " +
            itemView.resources.getResourceEntryName(R.id.call_to_action) + " and type TextView")
    /**
     * Kept as a field because setTint changes this span's background after the title text already
     * contains it.
     */
    private val disclaimerBackground: ChipTextSpan
    private val disclaimer: CharSequence

    init {
        cardView.setOnClickListener { presenter?.launchAd() }
        callToAction.setOnClickListener { presenter?.launchAd() }
        // Starts with the app theme tinter's color; setTint may replace it later.
        disclaimerBackground = StreamAdUtils.getAdChipBackground(context, MobileLocalNews.getAppThemeTinter().color)

        val adDisclaimer = context.getString(R.string.mln_ad_disclaimer)

        // Built once here and reused by every setContent call instead of rebuilding the chip each
        // time.
        disclaimer = StreamAdUtils.setChipOnText(disclaimerBackground, adDisclaimer)

        // The footer lookup, and its possible failure, happen only when invert is true.
        if(invert) {
            val streamFooter: StreamFooterViewGroup =
                itemView.findViewById<View>(R.id.stream_footer) as? StreamFooterViewGroup
                    ?: throw IllegalStateException("Unable to find view with id " +
                        itemView.resources.getResourceEntryName(R.id.stream_footer) +
                        " and type StreamFooterViewGroup")
            StreamAdUtils.invertStreamAd(cardView, adTitleView, adContentView, streamFooter, callToAction)
        }
    }

    override fun setContent(imageUrl: String, title: String, content: String) {
        // fit and centerCrop scale the image to fill the ImageView and crop the overflow; fit
        // waits until the view's size is known.
        Picasso.get()
            .load(imageUrl)
            .fit()
            .centerCrop()
            .into(imageView)

        // The title reads as the disclaimer chip, one space, then the ad title. For example, a
        // title "Sale" becomes chip + " " + "Sale", with the span shared across binds.
        adTitleView.text = SpannableStringBuilder().append(disclaimer, " ", title)

        adContentView.text = content
    }

    override fun onVisibilityChange(visible: Boolean) {
        super.onVisibilityChange(visible)

        // Each visible report sends another impression.
        if(visible) {presenter?.sendImpression()}
    }

    override fun openAd(feedAd: MlnAd.Feed) {
        feedAd.onClick(context)
    }

    override fun setTint(tint: Int) {
        // Changing the span's field does not repaint the text by itself, so the title is
        // invalidated next to redraw with the new color.
        disclaimerBackground.backgroundColor = tint
        adTitleView.invalidate()
    }

    class Factory(val invert: Boolean): ViewHolderFactory<MlnFeedAdViewHolder> {
        override fun createViewHolder(parent: ViewGroup): MlnFeedAdViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.stream_ad_view_mln, parent, false)
            // Every holder from this factory gets the same invert value.
            return MlnFeedAdViewHolder(view, invert)
        }

        override fun getViewHolderType() = MlnFeedAdViewHolder::class.java
    }


}
