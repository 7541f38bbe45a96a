/*
 * Factory that inflates the Nativo stream ad layout and wraps it in a NativoStreamAdViewHolder
 * carrying this factory's inverted flag.
 */
package com.obdaro.android.mln.ads.networks.nativo.stream

import android.view.LayoutInflater
import android.view.ViewGroup
import com.obdaro.android.mln.R
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory

/**
 * Creates [NativoStreamAdViewHolder]s from R.layout.stream_ad_view_nativo; inverted and normal
 * holders need separate factories.
 */
class NativoStreamAdViewHolderFactory(private val inverted: Boolean) : ViewHolderFactory<NativoStreamAdViewHolder> {
    override fun createViewHolder(parent: ViewGroup): NativoStreamAdViewHolder {
        // Inflating with attachToRoot false takes layout params from the parent but leaves
        // attaching the view to the caller, as a view holder's view needs.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.stream_ad_view_nativo, parent, false)
        return NativoStreamAdViewHolder(view, inverted)
    }

    override fun getViewHolderType() = NativoStreamAdViewHolder::class.java
}
