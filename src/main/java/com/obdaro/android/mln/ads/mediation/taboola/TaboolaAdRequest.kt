/*
 * Adapts the Taboola widget stream to a related-ad request. The targeting's content URL and id go
 * into the widget setup, and each loaded widget is wrapped as a Response that forwards lifecycle
 * calls to it.
 */
package com.obdaro.android.mln.ads.mediation.taboola

import android.content.Context
import android.view.View
import com.obdaro.ads.config.AdNetworkConfig
import com.obdaro.android.mln.ads.mediation.AdRequest
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.taboola.android.TaboolaWidget
import rx.Observable

class TaboolaAdRequest(private val config : AdNetworkConfig.Taboola) : AdRequest.Related() {
    override val timeOut: Int = config.timeOut

    override fun requestAd(context: Context, targeting: AdTargeting): Observable<AdResponse.Related> {
        // A null URL or id is not rejected; the request goes out with an empty value instead.
        val url = targeting.contentUrl ?: ""
        val id = targeting.contentId ?: ""
        return TaboolaAdOnSubscribe.fromConfig(context, config, url, id).map { Response(it) }
    }

    override val name: String = config.id

    /**
     * Owns the emitted widget from here on, because the loader's holder has already given it up.
     */
    class Response(private val taboolaWidget: TaboolaWidget) : AdResponse.Related {
        override val adView: View
            get() = taboolaWidget

        override fun onResume() {
            taboolaWidget.onResume()
        }

        override fun onPause() {
            taboolaWidget.onPause()
        }

        /**
         * Releases the widget, so the response must not be used again after this call.
         */
        override fun onDestroy() {
            taboolaWidget.destroy()
        }
    }
}
