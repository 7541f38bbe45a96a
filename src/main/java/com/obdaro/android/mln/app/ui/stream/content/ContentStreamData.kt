/*
 * Exposes the content behind a stream cell so code can reach it without knowing which kind of cell
 * it is.
 */
package com.obdaro.android.mln.app.ui.stream.content

import com.ixrotor.android.mln.streams.adapter.StreamData

/**
 * A stream item that shows one piece of content (an article or a gallery tease).
 */
interface ContentStreamData : StreamData {
    val contentData: ContentData
}
