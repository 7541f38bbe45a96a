/*
 * Wraps a NativeAd as a stream item, taking its id from the ad and its width from construction.
 */
package com.obdaro.android.mln.ads.networks.facebook

import com.facebook.ads.NativeAd
import com.ixrotor.android.mln.streams.adapter.StreamData

class FacebookStreamData(
  val ad: NativeAd,
  private val wide: Boolean
) : StreamData, StreamData.Spannable {
  override fun getId(): String = ad.id.orEmpty()
  override fun isWide(): Boolean = wide
}
