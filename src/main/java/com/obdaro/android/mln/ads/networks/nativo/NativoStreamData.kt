/*
 * Wraps a fetched ad as a stream item whose id is the ad's hash code and whose width is fixed.
 */
package com.obdaro.android.mln.ads.networks.nativo

import com.ixrotor.android.mln.streams.adapter.StreamData
import net.nativo.sdk.ntvcore.NtvAdData

class NativoStreamData(val nativoAd: NtvAdData, private val wide: Boolean) : StreamData, StreamData.Spannable {

    override fun getId(): String = nativoAd.hashCode().toString()

    override fun isWide(): Boolean = wide
}
