/*
 * Renders one Nativo ad row in the stream and serves as the presenter's view. Construction looks
 * up the card, image, disclaimer, title, description and footer views, builds the chip-styled
 * sponsored banner, routes row clicks to the presenter and optionally inverts the colours. The
 * presenter then calls setContent to fill the row and openLanding when it is clicked, while
 * setTint recolours the chip and card foreground.
 */
package com.obdaro.android.mln.ads.networks.nativo.stream

import android.text.SpannableStringBuilder
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.networks.nativo.NativoLandingActivity
import com.obdaro.android.mln.ads.views.stream.StreamAdUtils
import com.obdaro.android.mln.application.MobileLocalNews
import com.ixrotor.android.mln.kotlin.extensions.context
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook
import com.ixrotor.android.mln.views.StreamFooterViewGroup
import com.ixrotor.android.mln.views.utils.AppThemeTinter
import com.ixrotor.android.mln.views.utils.ChipTextSpan
import com.squareup.picasso.Picasso
import net.nativo.sdk.ntvcore.NtvAdData

class NativoStreamAdViewHolder(itemView: android.view.View,
                               invert: Boolean) : PresentableViewHolder<NativoStreamAdPresenter.View, NativoStreamAdPresenter>(itemView), NativoStreamAdPresenter.View, StreamTintHook.Tintable {

    companion object {
        @JvmStatic
        fun factory(inverted: Boolean): ViewHolderFactory<NativoStreamAdViewHolder> {
            return NativoStreamAdViewHolderFactory(inverted)
        }
    }

    /**
     * Each lookup throws IllegalStateException naming the resource entry when the id is absent or
     * the view has another class, so a layout mismatch fails when the holder is built rather than
     * on bind.
     */
    private val cardView: CardView = itemView.findViewById<View>(R.id.root_card) as? CardView ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.root_card)} and type CardView")
    private val imageView: ImageView = itemView.findViewById<View>(R.id.ad_content_image) as? ImageView ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.ad_content_image)} and type ImageView")
    private val disclaimerView: TextView = itemView.findViewById<View>(R.id.disclaimer) as? TextView ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.disclaimer)} and type TextView")
    private val titleView: TextView = itemView.findViewById<View>(R.id.title) as? TextView ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.title)} and type TextView")
    private val descriptionView: TextView = itemView.findViewById<View>(R.id.description) as? TextView ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.description)} and type TextView")
    private val footer: StreamFooterViewGroup = itemView.findViewById<View>(R.id.stream_footer) as? StreamFooterViewGroup ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.stream_footer)} and type StreamFooterViewGroup")
    /**
     * Starts with the app theme colour; setTint changes this same span object in place, so it is
     * kept as a field.
     */
    private val disclaimerBackground: ChipTextSpan = StreamAdUtils.getAdChipBackground(context, MobileLocalNews.getAppThemeTinter().color)
    /**
     * Built once per holder and reused for every ad the holder binds.
     */
    private val disclaimer: CharSequence = context.getString(R.string.nativo_sponsored_content_banner)
            .let { StreamAdUtils.setChipOnText(disclaimerBackground, it) }


    init {
        itemView.setOnClickListener {
            // The safe call ignores clicks while no presenter is set.
            presenter?.openAd()
        }

        // Applied only at construction, so a holder keeps its inverted or normal style for every
        // ad it shows.
        if (invert) {
            StreamAdUtils.invertStreamAd(cardView, titleView, descriptionView, footer, null)
        }
    }

    override fun setTint(tint: Int) {
        // The span is shared with the disclaimer text, so recolouring it also changes text that
        // was already set.
        disclaimerBackground.backgroundColor = tint
        titleView.invalidate()
        AppThemeTinter(tint, false).tintForeground(cardView)
    }

    override fun setContent(title: String, description: String, imageUrl: String, sponsor: String) {
        // A fresh builder reuses the same chip span on every bind and adds a trailing space after
        // it.
        disclaimerView.text = SpannableStringBuilder().append(disclaimer, " ")
        titleView.text = title
        descriptionView.text = description
        // The sponsor name is formatted into a string resource.
        footer.text = context.getString(R.string.nativo_author_string, sponsor)
        // fit resizes to the image view's measured bounds, and centerCrop fills them without
        // distortion.
        Picasso.get()
                .load(imageUrl)
                .fit()
                .centerCrop()
                .into(imageView)
    }

    override fun openLanding(ad: NtvAdData) {
        // Opens the landing screen built for this ad, using the row's context.
        val nativoLanding = NativoLandingActivity.newIntent(context, ad)
        context.startActivity(nativoLanding)
    }

}
