/*
 * Holds only what the banner cell needs to exist: a fixed id, the subcategory uri its presenter
 * queries and opens on a tap, and the remover; the alert itself lives in the presenter.
 */
package com.obdaro.android.mln.app.ui.stream.data

import com.ixrotor.android.mln.streams.adapter.StreamData
import com.obdaro.mlndata.content.uri.MlnUri

/**
 * The home screen's content-alert banner: the newest unseen alert of the push subcategory [uri]
 * names. Its presenter drops it through [remover] when there is nothing to show. The same instance
 * stays in the host's list, so the host finds it again by identity.
 */
class ContentAlertStreamData(
    val remover: StreamData.Remover,
    private val dataId: String,
    val uri: MlnUri,
) : StreamData, StreamData.Spannable {
    override fun getId(): String = dataId

    override fun isWide(): Boolean = true
}
