/*
 * Builds the ad request URL, impression URL and click URL from a base URL that carries placeholder
 * tokens. create() copies the app id, the ad type id, the location and the categories from the
 * targeting into this data class. All three URL methods go through createUrl. It fills the tokens
 * they share, then lets the caller fill its own. One instance can therefore produce every URL for
 * the same ad.
 */
package com.obdaro.android.mln.ads.networks.mln

import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.mlndata.network.ModifiableURL

data class MlnAdRequest(
        val appId: String,
        val adType: String,
        val latitude: String?,
        val longitude: String?,
        val categoryId: String,
        val subcategoryId: String) {

    companion object {
        /**
         * Latitude and longitude stay null when the targeting has no location. createUrl then
         * sends "-999" for each of them.
         */
        fun create(targeting: AdTargeting, adType: MlnAdType) =
                MlnAdRequest(
                        appId = MobileLocalNews.getAppId(),
                        adType = adType.id,
                        latitude = targeting.location?.latitude?.toString(),
                        longitude = targeting.location?.longitude?.toString(),
                        categoryId = targeting.categoryId,
                        subcategoryId = targeting.subcategoryId)
    }

    fun requestUrl(baseUrl: String) =
            createUrl(baseUrl = baseUrl)

    fun impressionUrl(baseUrl: String, adId: String) =
            createUrl(baseUrl = baseUrl) {
                it.replaceFirstMatchingValue("_AD_ID_", adId)
            }

    fun clickUrl(baseUrl: String, adId: String) =
            createUrl(baseUrl = baseUrl) {
                it.replaceFirstMatchingValue("_AD_ID_", adId)
                // The click type token always gets "0" here.
                it.replaceFirstMatchingValue("_CLICK_TYPE_ID_", "0")
            }

    private fun createUrl(baseUrl: String, config: ((ModifiableURL) -> Unit)? = null): String {
        // A base URL that fails to parse throws instead of returning null. Callers of requestUrl,
        // impressionUrl and clickUrl must expect this exception.
        val url = ModifiableURL.parse(baseUrl) ?: throw IllegalStateException("Unable to parse url $baseUrl")
        with(url) {
            replaceFirstMatchingValue("_APP_ID_", appId)
            replaceFirstMatchingValue("_DEVICE_TYPE_ID_", "1")
            replaceFirstMatchingValue("_AD_TYPE_ID_", adType)
            replaceFirstMatchingValue("_LATITUDE_", latitude ?: "-999")
            replaceFirstMatchingValue("_LONGITUDE_", longitude ?: "-999")
            replaceFirstMatchingValue("_CATEGORY_ID_", categoryId)
            replaceFirstMatchingValue("_SUBCATEGORY_ID_", subcategoryId)
            replaceFirstMatchingValue("_WS_VERSION_", "4")
            // This runs after the shared tokens are set, so the caller's extra substitutions act
            // on the same parsed URL before it is turned into a string.
            config?.invoke(this)
        }
        return url.toString()
    }
}
