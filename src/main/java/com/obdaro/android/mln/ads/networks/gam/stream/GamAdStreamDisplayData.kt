/*
 * Wraps a display ad view as a stream item with a caller-supplied id and width flag, and destroys
 * the view when the item is destroyed.
 */
package com.obdaro.android.mln.ads.networks.gam.stream

import com.google.android.gms.ads.admanager.AdManagerAdView
import com.ixrotor.android.mln.streams.adapter.StreamData

data class GamAdStreamDisplayData(
    val adView: AdManagerAdView,
    private val id: String,
    private val isWide: Boolean
) : StreamData, StreamData.Spannable, StreamData.Destroyable {

    override fun getId(): String = id

    override fun isWide(): Boolean = isWide

    override fun destroy() {
        adView.destroy()
    }

}
