/*
 * Turns the parsed ad server reply into one of three outcomes: Filled, NoInventory or Error. For
 * Filled, it then builds a concrete MlnAd for the ad's type. from() checks the result code first
 * and only then the first ad's data, type and id. A NO_INVENTORY code therefore gives NoInventory
 * even when ads are present. Filled keeps the raw ad data private, and createAd picks out only the
 * fields that each type needs. log() writes one verbose or warning line for each outcome.
 */
package com.obdaro.android.mln.ads.networks.mln

import java.util.Locale
import timber.log.Timber

sealed class MlnAdResponse {

    companion object {
        fun from(data: MlnAdResponseData) : MlnAdResponse {
            // Matching ignores case because the code is uppercased with Locale.US. For example,
            // "filled" becomes FILLED, while an unknown code such as "ok" becomes null and leads
            // to Error.
            val responseCode = data.rc
                    ?.let { try { ResponseCode.valueOf(it.uppercase(Locale.US)) } catch (e: IllegalArgumentException) { null } }
            // Only the first ad is used. An empty or missing list gives a null adData.
            val adData = data.ads?.firstOrNull()
            val adType = adData?.type
                    ?.let { try { MlnAdType.valueOf(it.uppercase(Locale.US)) } catch (e: IllegalArgumentException) { null } }
            val adId = adData?.id

            // The order of branches matters. Only a FILLED code reaches the checks on adData,
            // adType and adId, and each failed check returns an Error whose message names that
            // step.
            return when {
                responseCode == null ->
                    Error(message = "No result code was specified")
                responseCode == ResponseCode.ERROR ->
                    Error(message = "MLN Ad result code was error")
                responseCode == ResponseCode.NO_INVENTORY ->
                    NoInventory
                adData == null ->
                    Error(message = "Mln result indicated fill but there was no ad data")
                adType == null ->
                    Error(message = "Unable to determine ad type from response")
                adId == null ->
                    Error(message = "Unable to find ad id in response data")
                else ->
                    Filled(
                            adId = adId,
                            adType = adType,
                            adData = adData)
            }
        }
    }

    /**
     * An Error that carries a throwable logs it together with its message. Otherwise only the
     * message is logged.
     */
    fun log() {
        when (this) {
            NoInventory ->
                Timber.v("Mln Ad responded with NO_FILL")
            is Filled ->
                Timber.v("Filled Mln ad (type=%s, id=%s)", adType, adId)
            is Error -> {
                if (throwable != null) {
                    Timber.w(throwable, "Error while attempting to request MLN Ad : %s", message)
                } else {
                    Timber.w(message)
                }
            }
        }
    }

    /**
     * Server codes are matched against these constant names in uppercase, so renaming a constant
     * changes which codes are recognized.
     */
    private enum class ResponseCode { NO_INVENTORY, ERROR, FILLED }

    data class Filled(val adId: String, val adType: MlnAdType, private val adData: MlnAdResponseData.AdData) : MlnAdResponse() {
        /**
         * The when lists every MlnAdType constant and has no else branch, so a new type won't
         * compile until it gets a branch here. The result is null when a required field is
         * missing.
         */
        fun createAd(tracker: MlnAdTracker): MlnAd? {
            // @formatter:off
            return when (adType) {
                MlnAdType.FEED -> {
                    val title = adData.text?.title
                    val content = adData.text?.content
                    val image = adData.text?.image
                    val action = adData.clickActionUrl

                    // A feed ad needs all four values. If any one is null, no ad is built.
                    if (title != null && content != null && image != null && action != null) {
                        MlnAd.Feed(adId, tracker, action, title, content, image)
                    } else null
                }

                // The front banner and the retina banner share createBanner and differ only in
                // isFront.
                MlnAdType.MOBILE_FRONT_BANNER ->
                    createBanner(adId, tracker, adData, true)

                MlnAdType.MOBILE_FRONT_BOX -> {
                    val image = adData.imageUrl
                    val action = adData.clickActionUrl

                    if (image != null && action != null) {
                        MlnAd.Box(adId, tracker, action, image)
                    } else null
                }

                MlnAdType.MOBILE_OPEN -> {
                    val action = adData.clickActionUrl
                    val actionLabel = adData.clickActionDescription
                    val image = adData.imageUrl

                    if (action != null && actionLabel != null && image != null) {
                        MlnAd.Open(adId, tracker, action, actionLabel, image)
                    } else null
                }

                MlnAdType.RETINA_BANNER ->
                    createBanner(adId, tracker, adData, false)
            }
            // @formatter:on
        }

        private fun createBanner(adId: String, tracker: MlnAdTracker, adData: MlnAdResponseData.AdData, isFront: Boolean): MlnAd.Banner? {
            // A null template gives a null result. A null head or body replaces the marker with
            // itself, which leaves the template unchanged at that spot. Unlike the other types, a
            // banner accepts a null clickActionUrl.
            return adData.mlnAdTemplate
                    ?.replace(HTML_HEAD_REPLACE_TOKEN, adData.mlnAdHead ?: HTML_HEAD_REPLACE_TOKEN)
                    ?.replace(HTML_BODY_REPLACE_TOKEN, adData.mlnAdBody ?: HTML_BODY_REPLACE_TOKEN)
                    ?.let { MlnAd.Banner(adId, tracker, adData.clickActionUrl, it, isFront) }
        }

        companion object {
            /**
             * These are the HTML comment markers that createBanner looks for in mlnAdTemplate.
             */
            private const val HTML_HEAD_REPLACE_TOKEN = "<!--MLN_AD-HEAD-->"
            private const val HTML_BODY_REPLACE_TOKEN = "<!--MLN_AD-BODY-->"
        }
    }
    object NoInventory : MlnAdResponse()
    /**
     * from() never sets throwable, so it stays null for errors that come from parsing the reply.
     */
    data class Error(val message: String, val throwable: Throwable? = null) : MlnAdResponse()
}
