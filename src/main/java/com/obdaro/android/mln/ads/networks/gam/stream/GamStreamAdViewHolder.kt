/*
 * Shows a native ad as a stream card row. The factory inflates the layout, and construction looks
 * up every view, snapshots the layout's constraints, optionally inverts the colors and registers
 * the asset views with the NativeAdView. The presenter then pushes text, the media ratio and the
 * ad through the View setters. setTint recolors both the disclaimer chip and the card foreground.
 */
package com.obdaro.android.mln.ads.networks.gam.stream

import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.views.stream.StreamAdUtils
import com.obdaro.android.mln.application.MobileLocalNews
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.ixrotor.android.mln.kotlin.extensions.bindOrHide
import com.ixrotor.android.mln.kotlin.extensions.context
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook
import com.ixrotor.android.mln.views.StreamFooterViewGroup
import com.ixrotor.android.mln.views.utils.AppThemeTinter
import com.ixrotor.android.mln.views.utils.ChipTextSpan

// Looks up a view of the given type in the item view, failing if it is missing or of another type.
private inline fun <reified T : View> RecyclerView.ViewHolder.find(id: Int): T =
    itemView.findViewById<View>(id) as? T
        ?: error("Unable to find view with id ${itemView.resources.getResourceEntryName(id)} and type ${T::class.java.simpleName}")

/**
 * All view lookups run in property initializers, so a layout missing any of these ids fails while
 * the holder is being built, not while it is being bound.
 */
class GamStreamAdViewHolder(
    itemView: View,
    invert: Boolean
) : PresentableViewHolder<GamBoxAdPresenter.View, GamBoxAdPresenter>(itemView), GamBoxAdPresenter.View,
    StreamTintHook.Tintable {

    private val constraintLayout = find<ConstraintLayout>(R.id.ad_constraint)
    private val cardView = find<CardView>(R.id.root_card)
    private val mediaView = find<MediaView>(R.id.ad_media_view)
    private val titleView = find<TextView>(R.id.title)
    private val descriptionView = find<TextView>(R.id.description)
    private val footerView = find<StreamFooterViewGroup>(R.id.stream_footer)
    private val callToActionView = find<TextView>(R.id.call_to_action)
    // Kept as a field so setTint can recolor the chip later; it starts with the app theme color.
    private val disclaimerBackground: ChipTextSpan =
        StreamAdUtils.getAdChipBackground(context, MobileLocalNews.getAppThemeTinter().color)
    // Built once and reused for every headline, and it holds the same span object as
    // disclaimerBackground, so a later tint change also reaches headline text that is already set.
    private val disclaimer: CharSequence =
        StreamAdUtils.setChipOnText(disclaimerBackground, context.getString(R.string.mln_ad_disclaimer))
    private val constraintSet = ConstraintSet()

    init {
        constraintSet.also {
            // Cloning copies the inflated layout's constraints, so the ratio set later is layered
            // on them rather than replacing them with an empty set.
            it.clone(constraintLayout)
        }
        if (invert) {
            StreamAdUtils.invertStreamAd(cardView, titleView, descriptionView, footerView, callToActionView)
        }
    }

    // Declared after the first init block because Kotlin runs initializers in order, and the next
    // block needs this property already assigned.
    private val dfpContentAd: NativeAdView = find(R.id.dfp_content_ad_view)

    init {
        // The this@ qualifiers are required because NativeAdView has its own mediaView and
        // callToActionView properties, which would otherwise shadow the holder's fields.
        dfpContentAd.apply {
            mediaView = this@GamStreamAdViewHolder.mediaView
            headlineView = titleView
            bodyView = descriptionView
            callToActionView = this@GamStreamAdViewHolder.callToActionView
            advertiserView = this@GamStreamAdViewHolder.footerView
        }
    }

    override fun setTint(color: Int) {
        disclaimerBackground.backgroundColor = color
        // Changing the span's color does not redraw the text by itself, so the title holding the
        // chip is invalidated.
        titleView.invalidate()
        AppThemeTinter(color, false).tintForeground(cardView)
    }

    override fun setCallToAction(callToAction: CharSequence?) {
        callToActionView.bindOrHide(callToAction) {
            text = it
        }
    }

    override fun setHeadline(headline: CharSequence?) {
        titleView.bindOrHide(headline) {
            // The headline is prefixed with the disclaimer chip and a space, for example the chip
            // followed by " Big Sale".
            text = SpannableStringBuilder()
                .append(disclaimer).append(" ").append(it)
        }
    }

    override fun setBody(body: CharSequence?) {
        descriptionView.bindOrHide(body) {
            text = it
        }
    }

    override fun setAdvertiser(advertiser: CharSequence?) {
        // Unlike the other setters, a null advertiser leaves the footer in place with empty text.
        footerView.text = advertiser ?: ""
    }

    override fun setMediaAspectRatio(mediaAspectRatio: Float) {
        constraintSet.also {
            // The float becomes its string form, for example 1.5f gives "1.5", and the same
            // ConstraintSet is updated and reapplied on every bind.
            it.setDimensionRatio(mediaView.id, mediaAspectRatio.toString())
            it.applyTo(constraintLayout)
        }
    }

    override fun setNativeAd(ad: NativeAd) {
        // The NativeAdView pairs the ad with the asset views registered in the second init block.
        dfpContentAd.setNativeAd(ad)
    }

    companion object {
        @JvmStatic
        fun factory(invert: Boolean): ViewHolderFactory<GamStreamAdViewHolder> {
            return object : ViewHolderFactory<GamStreamAdViewHolder> {
                override fun getViewHolderType(): Class<GamStreamAdViewHolder> {
                    return GamStreamAdViewHolder::class.java
                }

                override fun createViewHolder(parent: ViewGroup): GamStreamAdViewHolder {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.stream_ad_view_dfp, parent, false)
                    return GamStreamAdViewHolder(view, invert)
                }
            }
        }
    }
}
