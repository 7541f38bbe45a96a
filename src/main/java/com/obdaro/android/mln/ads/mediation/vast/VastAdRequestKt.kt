@file:JvmName("VastAdRequestKt")

package com.obdaro.android.mln.ads.mediation.vast

/**
 * Query key under which the RDP value is also sent on VAST tag URLs.
 */
const val kVastIsLatParamKey = "is_lat"
