/*
 * Reads the app's network service on each access; nothing is cached here.
 */
package com.ixrotor.android.mln.measurement.dispatcher

import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.mlndata.network.OkNetwork

/** The network the dispatcher sends hits through: the app's, with its cache and server setting. */
object ServiceProvider {
    val service: OkNetwork
        get() = MobileLocalNews.getNetworkService()
}
