/*
 * Binds a Facebook NativeAd into a stream card. The factory inflates the layout, and the
 * constructor looks up every required child view once, applying the inverted style if asked. After
 * that, the presenter calls setNativeAd to fill and register a card and clearNativeAd to release
 * it. setTint can restyle the card's foreground at any time.
 */
package com.obdaro.android.mln.ads.networks.facebook

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.views.stream.StreamAdUtils
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.ixrotor.android.mln.kotlin.extensions.bindOrHide
import com.ixrotor.android.mln.kotlin.extensions.context
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook
import com.ixrotor.android.mln.views.utils.AppThemeTinter

/**
 * Looks up a required child view of the given type, failing with a descriptive message when absent.
 */
private inline fun <reified T : View> findViewById(root: View, id: Int): T =
    root.findViewById<View>(id) as? T
        ?: throw IllegalStateException(
            "Unable to find view with id " + root.resources.getResourceEntryName(id) +
                " and type " + T::class.java.simpleName
        )

class FacebookStreamAdViewHolder(
  itemView: View,
  invert: Boolean
) : PresentableViewHolder<FacebookStreamAdPresenter.View, FacebookStreamAdPresenter>(itemView),
    FacebookStreamAdPresenter.View, StreamTintHook.Tintable {
  // Each lookup throws IllegalStateException during construction if the layout lacks the id or the
  // view has a different type, so a bad layout fails on creation rather than on binding.
  private val cardView: CardView =
      findViewById(itemView, R.id.root_card)
  private val adLayout: NativeAdLayout =
      findViewById(itemView, R.id.fb_native_layout)
  private val adIcon: MediaView = findViewById(itemView, R.id.ad_icon)
  private val adMedia: MediaView = findViewById(itemView, R.id.ad_media_view)
  private val adOptions: FrameLayout = findViewById(itemView, R.id.ad_options)
  private val adTitle: TextView = findViewById(itemView, R.id.ad_title)
  private val sponsored: TextView = findViewById(itemView, R.id.sponsored_label)
  private val adDescription: TextView =
      findViewById(itemView, R.id.ad_description)
  private val adLink: TextView = findViewById(itemView, R.id.ad_link)
  private val adBody: TextView = findViewById(itemView, R.id.ad_body)
  private val callToAction: TextView =
      findViewById(itemView, R.id.call_to_action)

  // These are the click targets handed to registerViewForInteraction; the list is fixed because
  // the fields never change.
  private val clickableViews: List<View> = listOf(
      adIcon, adMedia, adTitle, sponsored, adDescription, adLink, adBody, callToAction
  )

  init {
    // Inverted styling is applied only once, at construction, so a holder keeps it for its whole
    // lifetime whatever ad it later shows.
    if (invert) {
      StreamAdUtils.invertStreamAd(
          cardView, adTitle, adBody, null, callToAction
      )
      adOptions.background = null
    }
  }

  override fun setTint(tint: Int) {
    AppThemeTinter(tint, false).tintForeground(cardView)
  }

  override fun setNativeAd(ad: NativeAd) {
    // Binding starts by clearing any earlier registration of this ad, so binding the same ad again
    // starts clean.
    ad.unregisterView()
    adTitle.bindOrHide(ad.advertiserName) { text = it }
    adDescription.bindOrHide(ad.adBodyText) { text = it }
    sponsored.text = ad.sponsoredTranslation ?: context.getString(R.string.advertisement)
    // Emptying the container first keeps repeated binds from stacking AdOptionsView instances.
    adOptions.removeAllViews()
    adOptions.addView(AdOptionsView(context, ad, adLayout))
    adDescription.text = ad.adBodyText
    adLink.bindOrHide(ad.adSocialContext) { text = it }
    adBody.bindOrHide(ad.adHeadline) { text = it }
    callToAction.bindOrHide(ad.adCallToAction) { text = it }
    // Registration runs last, after every view has been filled.
    ad.registerViewForInteraction(
        adLayout, adMedia, adIcon, clickableViews
    )
  }

  // This undoes setNativeAd by dropping the registration and the options view, which leaves the
  // holder ready for another ad.
  override fun clearNativeAd(ad: NativeAd) {
    ad.unregisterView()
    adOptions.removeAllViews()
  }

  companion object {
    /**
     * Each call returns a new factory whose holders all share the given invert flag.
     */
    @JvmStatic
    fun factory(invert: Boolean): ViewHolderFactory<FacebookStreamAdViewHolder> =
        object : ViewHolderFactory<FacebookStreamAdViewHolder> {
          override fun create(parent: ViewGroup): FacebookStreamAdViewHolder =
              FacebookStreamAdViewHolder(
                  LayoutInflater.from(parent.context)
                      .inflate(R.layout.facebook_stream_ad, parent, false),
                  invert
              )
        }
  }

}
