/*
 * Shows a stream display ad row by moving the ad's AdManagerAdView into a frame inside a card.
 * Construction looks up four child views and fails at once if any is missing or has the wrong
 * type. It also hides either the title or the bottom label, and can invert the card's styling.
 * setData moves the ad view from any earlier parent into the frame, and detach takes it out again.
 * The companion factory inflates the row layout and passes the same invert and front-page flags to
 * every holder it creates.
 */
package com.obdaro.android.mln.ads.networks.gam.stream

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.views.stream.StreamAdUtils
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.ixrotor.android.mln.kotlin.extensions.context
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook
import com.ixrotor.android.mln.views.utils.AppThemeTinter

class GamStreamDisplayAdViewHolder(itemView: View, invert: Boolean, forFrontPage: Boolean) :
    PresentableViewHolder<GamStreamDisplayAdPresenter.View, GamStreamDisplayAdPresenter>(itemView),
    GamStreamDisplayAdPresenter.View,
    StreamTintHook.Tintable {
    /**
     * checkNotNull throws IllegalStateException naming the resource entry when the view is missing
     * or is not a CardView; the next three fields follow the same rule.
     */
    private val cardView: CardView = checkNotNull(itemView.findViewById<View>(R.id.root_card) as? CardView) {
        "Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.root_card)} and type CardView"
    }
    private val titleView: TextView = checkNotNull(itemView.findViewById<View>(R.id.title) as? TextView) {
        "Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.title)} and type TextView"
    }
    private val adFrame: FrameLayout = checkNotNull(itemView.findViewById<View>(R.id.ad_view_frame) as? FrameLayout) {
        "Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.ad_view_frame)} and type FrameLayout"
    }
    private val bottomTextView: TextView = checkNotNull(itemView.findViewById<View>(R.id.bottom_textview) as? TextView) {
        "Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.bottom_textview)} and type TextView"
    }

    /**
     * The ad view currently placed in adFrame; setData sets it and detach clears it.
     */
    private var adView: AdManagerAdView? = null

    init {
        // Front-page rows keep the title and hide the bottom label, and other rows do the reverse,
        // so exactly one of the two stays visible.
        if (!forFrontPage) {
            titleView.setVisibility(View.GONE)
        } else {
            bottomTextView.setVisibility(View.GONE)
        }
        if (invert) {
            // Only the card and the bottom label are passed here; the other three arguments are
            // null.
            StreamAdUtils.invertStreamAd(cardView, bottomTextView, null, null, null)
        }
    }

    override fun setData(data: GamAdStreamDisplayData, isWide: Boolean) {
        adView = data.adView;
        // remove from old parent if there
        (adView?.parent as? ViewGroup)?.removeView(adView)

        // This runs only after the ad view has been removed from any earlier parent, because
        // Android's addView throws IllegalStateException for a view that already has one.
        adFrame.addView(adView)
        bottomTextView.text = context.getString(R.string.advertisement);
    }

    override fun detach() {
        // The ad view is removed only from this holder's frame, and the field is cleared so that a
        // second detach does nothing.
        adView?.let { adFrame.removeView(it) }
        adView = null
    }

    override fun setTint(tint: Int) {
        // The tint applies to the card's foreground and the title text; the bottom label keeps its
        // colour.
        AppThemeTinter(tint, false).tintForeground(cardView);
        titleView.setTextColor(tint)
    }

    companion object {
        @JvmStatic
        fun factory(invert: Boolean, forFrontPage: Boolean): ViewHolderFactory<GamStreamDisplayAdViewHolder> {
            return object : ViewHolderFactory<GamStreamDisplayAdViewHolder> {
                override fun getViewHolderType(): Class<GamStreamDisplayAdViewHolder> {
                    return GamStreamDisplayAdViewHolder::class.java
                }

                override fun createViewHolder(parent: ViewGroup): GamStreamDisplayAdViewHolder {
                    // Because attachToRoot is false, the parent only supplies layout params, and
                    // the adapter attaches the row itself.
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.stream_display_ad_view_dfp, parent, false)
                    return GamStreamDisplayAdViewHolder(view, invert, forFrontPage)
                }
            }
        }
    }
}
