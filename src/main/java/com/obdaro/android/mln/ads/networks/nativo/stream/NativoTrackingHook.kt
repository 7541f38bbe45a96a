/*
 * Stores ads by cell id through trackAd and asks the Nativo SDK to place an ad when a matching row
 * binds.
 */
package com.obdaro.android.mln.ads.networks.nativo.stream

import android.util.SparseArray
import androidx.recyclerview.widget.RecyclerView
import com.ixrotor.android.mln.streams.adapter.hookable.HookableAdapter
import net.nativo.sdk.NativoSDK
import net.nativo.sdk.ntvcore.NtvAdData
import net.nativo.sdk.ntvcore.NtvSectionAdapter

class NativoTrackingHook(private val recyclerView: RecyclerView) : HookableAdapter.AdapterHook<RecyclerView.ViewHolder> by HookableAdapter.SimpleHook() {

    private val trackingSlots = SparseArray<NtvAdData>()

    fun trackAd(cellId: Int, ad: NtvAdData) {
        trackingSlots.put(cellId, ad)
    }

    override fun onBindViewHolder(adapter: HookableAdapter<*>, holder: RecyclerView.ViewHolder, position: Int) {
        // The item id is narrowed to Int to match trackAd keys; rows without an ad, or adapters
        // that are not NtvSectionAdapter, are skipped.
        val cellId = adapter.getItemId(position).toInt()
        if (adapter is NtvSectionAdapter) {
            val ad = trackingSlots[cellId]
            if (ad != null) {
                NativoSDK.getInstance().placeAdInView(holder.itemView, recyclerView, ad.sectionUrl, position, adapter, mapOf<String, Any>())
            }
        }
    }

}
