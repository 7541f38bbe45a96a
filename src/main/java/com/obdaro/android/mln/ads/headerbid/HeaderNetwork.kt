package com.obdaro.android.mln.ads.headerbid

/**
 * Marker for a header-bidding network (e.g. A9) built by an [com.obdaro.android.mln.ads.mediation.AdManager.HeaderNetworkFactory];
 * ad network factories look theirs up by id and cast it to the concrete type they support.
 */
interface HeaderNetwork
