/*
 * Holds only an id and the remover; the presenter fetches the live alert from its service, so this
 * item carries no uri.
 */
package com.obdaro.android.mln.app.ui.stream.data

import com.ixrotor.android.mln.streams.adapter.StreamData

/**
 * The home screen's live-tile banner (the app-wide alert of the LIVE_TILE_URL setting). Its
 * presenter drops it through [remover] while no alert is live. The same instance stays in the
 * host's list, so the host finds it again by identity.
 */
class LiveTileStreamData(
    val remover: StreamData.Remover,
    private val dataId: String,
) : StreamData, StreamData.Spannable {
    override fun getId(): String = dataId

    override fun isWide(): Boolean = true
}
