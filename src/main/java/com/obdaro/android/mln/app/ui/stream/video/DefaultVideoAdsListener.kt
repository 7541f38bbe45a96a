package com.obdaro.android.mln.app.ui.stream.video

import com.google.android.exoplayer2.source.MediaSourceEventListener

/**
 * Listener for the events of a video's ads media source. ExoPlayer 2.14 gives every
 * [MediaSourceEventListener] callback an empty default, so users override only what they need
 * (the ad load error).
 */
interface DefaultVideoAdsListener : MediaSourceEventListener
