/*
 * Turns targeting into a VAST tag URL that can carry A9 header-bid key-values. requestAd waits for
 * both the resolved user id and the A9 parameters, which are an empty map when no A9 network is
 * set. It then renders the tag, merges any bid values into the cust_params query parameter, and
 * appends the privacy flags before wrapping the URL in a Response.
 */
package com.obdaro.android.mln.ads.mediation.vast

import android.content.Context
import android.net.Uri
import com.obdaro.android.mln.ads.headerbid.a9.A9HeaderNetwork
import com.obdaro.android.mln.ads.mediation.AdRequest
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.ads.mediation.AdUtils
import com.obdaro.android.mln.ads.networks.vast.AdTag
import com.obdaro.android.mln.application.user.UserID
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import rx.Observable
import rx.Single
import timber.log.Timber

const val kVastIsLatParamKey = "is_lat"

class VastAdRequest(
        private val adTag: AdTag,
        private val a9: A9HeaderNetwork?
) : AdRequest.Video() {
    companion object {
        /**
         * For an existing cust_params of a=1 and a header of {b: 2}, the parameter becomes
         * a=1&b=2, re-encoded by the URL builder. An unparsable URL, or one where both parts are
         * blank, is returned as it came.
         */
        private fun attachCustomParams(url: String, header: Map<String, String>): String {
            val urlObject = url.toHttpUrlOrNull() ?: run {
                Timber.v("Unable to parse ad tag url %s", url)
                return url
            }
            val customParamStr: String = header.entries.joinToString("&") { "${it.key}=${it.value}" }
            val existingCustomParamStr: String? = urlObject.queryParameter("cust_params")
            val finalParamStr = when {
                customParamStr.isBlank() -> existingCustomParamStr
                existingCustomParamStr.isNullOrBlank() -> customParamStr
                else -> "$existingCustomParamStr&$customParamStr"
            }
            if (finalParamStr.isNullOrBlank()) {
                return url
            }
            return urlObject.newBuilder()
                    .setQueryParameter("cust_params", finalParamStr)
                    .build()
                    .toString()
        }
    }
    override val name: String = adTag.baseUrl
    override val timeOut : Int? = null

    override fun requestAd(context: Context, targeting: AdTargeting): Observable<AdResponse.Video> {
        // Size is required because the A9 call is made for this width and height.
        val size = targeting.size ?: throw IllegalStateException("Must specify ad size targeting for video ads")
        val headerParams = this.a9?.createVastRequest(context, size.width, size.height) ?: Single.just(mapOf())
        // zip emits once both sources have a value; an error from either one fails the whole
        // response.
        val response: Single<AdResponse.Video> = Single.zip(UserID.resolveId(context, true), headerParams) { userId, header ->
                    var url = adTag.renderUrl(userId, targeting)
                    if (header.isNotEmpty()) {
                        // A merge failure is only logged, so the ad is still requested with the
                        // plain rendered URL.
                        try {
                            url = attachCustomParams(url, header)
                        } catch (t: Throwable) {
                            Timber.w(t, "Failed to attach a9 header results to url %s", url)
                        }
                    }
                    val isLat = AdUtils.getGoogleRDPValue(context)
                    // All three keys carry the same RDP value.
                    url += "&${AdUtils.kGoogleNpaKey}=$isLat&${AdUtils.googleRDPKey}=$isLat&$kVastIsLatParamKey=$isLat"
                    Timber.v("Created VAST Ad response with url $url")
                    Response(url)
                }
        return response.toObservable()
    }

    class Response(tagUrl: String) : AdResponse.Video {
        override val vastTagUri : Uri = Uri.parse(tagUrl)
    }
}
