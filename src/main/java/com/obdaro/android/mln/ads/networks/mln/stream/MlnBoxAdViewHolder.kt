/*
 * Shows a box ad as a tappable image in the stream list and acts as MlnBoxAdPresenter's view. A
 * tap on the image calls the bound presenter's launchAd, which calls openAd back so the ad is
 * opened with this holder's context. Each report that the holder became visible sends an
 * impression through the presenter. The factory inflates the box ad layout without attaching it to
 * the parent, leaving that to the caller.
 */
package com.obdaro.android.mln.ads.networks.mln.stream

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.networks.mln.MlnAd
import com.ixrotor.android.mln.kotlin.extensions.context
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook
import com.squareup.picasso.Picasso

class MlnBoxAdViewHolder(itemView: View) :
    PresentableViewHolder<MlnBoxAdPresenter.View, MlnBoxAdPresenter>(itemView),
    MlnBoxAdPresenter.View, StreamTintHook.Tintable {
    /**
     * Fails at construction with the resource entry name when the layout lacks this id or it is
     * not a TextView, instead of failing later on first use.
     */
    private val titleView: TextView = itemView.findViewById<View>(R.id.title) as? TextView
        ?: throw IllegalStateException("Unable to find view with id " +
            itemView.resources.getResourceEntryName(R.id.title) + " and type TextView")
    private val imageView: ImageView = itemView.findViewById<View>(R.id.ad_image) as? ImageView
        ?: throw IllegalStateException("Unable to find view with id " +
            itemView.resources.getResourceEntryName(R.id.ad_image) + " and type ImageView")

    init {
        // The presenter is read at tap time, so a tap while none is bound does nothing.
        imageView.setOnClickListener { presenter?.launchAd() }
    }

    override fun setTint(tint: Int) {
        // Tinting only recolors the title text; the image is untouched.
        titleView.setTextColor(tint)
    }

    override fun setImage(imageUrl: String) {
        // Loads through Picasso's shared instance with no resize or crop requested here.
        Picasso.get().load(imageUrl).into(imageView)
    }

    override fun openAd(boxAd: MlnAd.Box) {
        boxAd.onClick(context)
    }

    override fun onVisibilityChange(visible: Boolean) {
        super.onVisibilityChange(visible)
        // Every call with visible true sends another impression; nothing here filters repeats.
        if(visible) { presenter?.sendImpression() }
    }

    object FACTORY: ViewHolderFactory<MlnBoxAdViewHolder> {
        override fun createViewHolder(parent: ViewGroup) = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.frontpage_box_ad_mln_layout, parent, false)
            .let { MlnBoxAdViewHolder(it) }

        override fun getViewHolderType() = MlnBoxAdViewHolder::class.java
    }
}
