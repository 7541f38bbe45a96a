/*
 * View holder that implements GamBoxAdPresenter.View over the frontpage box ad layout. The
 * constructor wires the asset views into the native ad view, and the setters fill in the text, the
 * ratio and the ad. setTint colours the call-to-action button. Two factory instances build
 * identical holders from the same layout.
 */
package com.obdaro.android.mln.ads.networks.gam.stream

import android.view.LayoutInflater
import android.view.ViewGroup
import com.obdaro.android.mln.databinding.FrontpageBoxAdDfpSpanLayoutBinding
import com.google.android.gms.ads.nativead.NativeAd
import com.ixrotor.android.mln.kotlin.extensions.bindOrHide
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook

/**
 * Homescreen box cell for a GAM native ad (layout frontpage_box_ad_dfp_span_layout). The tile and
 * full-span entries share this holder; the span itself comes from the item's wide flag.
 */
class GamBoxAdViewHolder(private val binding: FrontpageBoxAdDfpSpanLayoutBinding) :
    PresentableViewHolder<GamBoxAdPresenter.View, GamBoxAdPresenter>(binding.root),
    GamBoxAdPresenter.View, StreamTintHook.Tintable {

    // The asset views are registered with the native ad view so clicks and impressions are
    // attributed to them; this must happen before setNativeAd.
    init {
        // Only media, headline, body and call to action are registered, since the layout has no
        // advertiser view to register.
        binding.unifiedNativeAdView.apply {
            mediaView = binding.adMediaView
            headlineView = binding.headline
            bodyView = binding.body
            callToActionView = binding.ctaButton
        }
    }

    override fun setTint(tint: Int) {
        // Only the call-to-action button takes the stream tint.
        binding.ctaButton.setColor(tint)
    }

    override fun setCallToAction(callToAction: CharSequence?) {
        binding.ctaButton.bindOrHide(callToAction) {
            text = it
        }
    }

    override fun setHeadline(headline: CharSequence?) {
        binding.headline.bindOrHide(headline) {
            text = it
        }
    }

    override fun setBody(body: CharSequence?) {
        binding.body.bindOrHide(body) {
            text = it
        }
    }

    /**
     * The layout has no advertiser view; the "Advertisement" label stays as the attribution.
     */
    override fun setAdvertiser(advertiser: CharSequence?) {
    }

    // The ad gives width / height; the frame takes height / width.
    override fun setMediaAspectRatio(mediaAspectRatio: Float) {
        // A 16:9 ad reports about 1.78, so the frame gets 0.5625. A zero ratio would make this
        // infinite, and the presenter filters out ratios of zero or below.
        binding.aspectFrame.ratio = 1f / mediaAspectRatio
    }

    override fun setNativeAd(ad: NativeAd) {
        binding.unifiedNativeAdView.setNativeAd(ad)
    }

    /**
     * Private, so holders are created only through the two companion instances.
     */
    private class Factory : ViewHolderFactory<GamBoxAdViewHolder> {
        override fun getViewHolderType(): Class<GamBoxAdViewHolder> {
            return GamBoxAdViewHolder::class.java
        }

        override fun createViewHolder(parent: ViewGroup): GamBoxAdViewHolder {
            return GamBoxAdViewHolder(
                FrontpageBoxAdDfpSpanLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )
        }
    }

    /**
     * Two distinct instances of one factory type; both inflate the same layout and give the same
     * holder class.
     */
    companion object {
        @JvmField
        val TILE_FACTORY: ViewHolderFactory<GamBoxAdViewHolder> = Factory()

        @JvmField
        val FULL_SPAN_FACTORY: ViewHolderFactory<GamBoxAdViewHolder> = Factory()
    }
}
