/*
 * Fills the bracketed macros in a base URL template with app, device, targeting and timing values
 * to build an ad request URL. App name, package id and IP address are encoded once per AdTag, so
 * every renderUrl call reuses them. The identifier, categories, cachebuster and location are read
 * on each call. URLEncoder turns brackets into percent escapes, so an inserted value can never
 * form a new macro for a later step.
 */
package com.obdaro.android.mln.ads.networks.vast

import android.location.Location
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.tools.data.LocationUtils
import com.obdaro.android.tools.data.NetworkUtils
import java.net.URLEncoder
import org.threeten.bp.Instant

class AdTag(val baseUrl: String) {
    private val appName = encode("Sample News Station")
    private val packageId = encode("com.example.news.app")
    private val ipAddress = encode(NetworkUtils.getIPAddress(true))

    /**
     * Every occurrence of each macro is replaced, and a macro missing from the template is left as
     * it is. For example [DEVICE_UA] becomes NewsApp%2F4 and [CORRELATOR] becomes the current
     * epoch milliseconds, so two calls produce different URLs.
     */
    fun renderUrl(uuid: String, targeting: AdTargeting): String {
        var urlWithInfo = RE_APP_NAME.replace(baseUrl, appName)
        urlWithInfo = RE_DEVICE_UA.replace(urlWithInfo, USER_AGENT)
        urlWithInfo = RE_APP_BUNDLE.replace(urlWithInfo, packageId)
        urlWithInfo = RE_IP_ADDR.replace(urlWithInfo, ipAddress)
        urlWithInfo = RE_AD_IDFA.replace(urlWithInfo, encode(uuid))
        urlWithInfo = RE_CATEGORY.replace(urlWithInfo, encode(AdTargeting.sanitize(targeting.categoryName)))
        urlWithInfo = RE_SUBCATEGORY.replace(urlWithInfo, encode(AdTargeting.sanitize(targeting.subcategoryName)))
        urlWithInfo = RE_ID_TYPE.replace(urlWithInfo, "adid")
        urlWithInfo = RE_CACHEBUSTER.replace(urlWithInfo, Instant.now().toEpochMilli().toString())
        // Without a location, [LATITUDE] and [LONGITUDE] stay in the URL as literal text.
        targeting.location?.let {
            val location: Location = LocationUtils.fuzLocationToPrecision(it, 2)
            urlWithInfo = RE_LATITUDE.replace(urlWithInfo, encode(location.latitude.toString()))
            urlWithInfo = RE_LONGITUDE.replace(urlWithInfo, encode(location.longitude.toString()))
        }
        return urlWithInfo
    }

    companion object {
        private fun encode(s: String) = URLEncoder.encode(s, "utf-8")

        private val USER_AGENT = encode("NewsApp/4")

        private val RE_DEVICE_UA = "\\[DEVICE_UA]".toRegex()
        private val RE_APP_NAME = "\\[APP_NAME]".toRegex()
        private val RE_APP_BUNDLE = "\\[APP_BUNDLE]".toRegex()
        private val RE_IP_ADDR = "\\[IP_ADDR]".toRegex()
        private val RE_AD_IDFA = "\\[AD_IDFA]".toRegex()
        private val RE_CATEGORY = "\\[CATEGORY]".toRegex()
        private val RE_SUBCATEGORY = "\\[SUBCATEGORY]".toRegex()
        private val RE_LATITUDE = "\\[LATITUDE]".toRegex()
        private val RE_LONGITUDE = "\\[LONGITUDE]".toRegex()
        private val RE_ID_TYPE = "\\[ID_TYPE]".toRegex()
        private val RE_CACHEBUSTER = "\\[CORRELATOR]".toRegex()
    }
}
