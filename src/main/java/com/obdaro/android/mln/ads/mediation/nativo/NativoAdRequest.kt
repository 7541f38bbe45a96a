/*
 * Turns a targeting into one Nativo stream ad. The subcategory id picks a section URL, and the
 * Nativo subscribe helper loads ad data for it. Each result is wrapped as a Response, or as a
 * PlaceholderResponse around one when no content is available. Before each request, the SDK's
 * developer logging is set to follow the session's debug mode.
 */
package com.obdaro.android.mln.ads.mediation.nativo

import android.content.Context
import com.obdaro.android.mln.ads.mediation.AdMediator
import com.obdaro.android.mln.ads.mediation.AdRequest
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.ads.networks.nativo.NativoOnSubscribe
import com.obdaro.android.mln.ads.networks.nativo.NativoStreamData
import com.obdaro.android.mln.session.MLNSession
import com.ixrotor.android.mln.streams.adapter.StreamData
import net.nativo.sdk.ntvcore.NtvAdData
import rx.Observable

class NativoAdRequest(private val sectionUrlMap: Map<String, String>, override val timeOut: Int?) : AdRequest.Stream() {

    override fun requestAd(context: Context, targeting: AdTargeting): Observable<AdResponse.Stream> {
        val existingInstance = MLNSession.getExistingInstance(context)
        // Set on every request, so a change to debug mode takes effect on the next ad load.
        NativoAdNetwork.isLoggingEnabled = existingInstance.inDebugMode()
        val url = sectionUrlMap[targeting.subcategoryId]
        return if (url != null)
            NativoOnSubscribe.requestAd(context, url).map(Companion::toAdResponse)
        else
            Observable.error(IllegalStateException("Unable to request Nativo ad, No section url defined for subcategory id ${targeting.subcategoryId}"))
    }

    override val name: String
        get() = ""

    class PlaceholderResponse(val adResponse: Response) : AdResponse.Stream, AdMediator.Placeholder {

        /**
         * Delegates to the wrapped Response, so placeholder and real ads build the same
         * NativoStreamData.
         */
        override fun getStreamData(wideLayout: Boolean): StreamData = adResponse.getStreamData(wideLayout)
    }

    class Response(val nativoAd: NtvAdData) : AdResponse.Stream {

        override fun getStreamData(wideLayout: Boolean): StreamData = NativoStreamData(nativoAd, wideLayout)
    }

    companion object {
        // Ads without content are passed on as placeholders
        private fun toAdResponse(data: NtvAdData): AdResponse.Stream {
            return if(data.isAdContentAvailable) {
                Response(data)
            }  else {
                PlaceholderResponse(Response(data))
            }
        }
    }
}
