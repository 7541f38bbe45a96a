/*
 * Builds immutable ad-targeting descriptions that carry a category and subcategory pair, an
 * optional coarsened location and a map of key-value advice. Preset targetings for app open and
 * front page are copied with a fuzzed location, while fromSubcategory takes its category id and
 * name from the subcategory's parent. withAdvice layers placement-specific keys onto the existing
 * advice and stamps the context and placement names, which toLoggable then reads back for logging.
 */
package com.obdaro.android.mln.ads.mediation

import android.location.Location
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.ads.config.constants.PlacementId
import com.obdaro.android.tools.data.LocationUtils
import com.obdaro.mlndata.content.Subcategory
import com.google.common.base.CharMatcher

data class AdTargeting(
        val categoryId: String,
        val categoryName: String,
        val subcategoryId: String,
        val subcategoryName: String,
        val location: Location? = null,
        val size: Size? = null,
        val contentUrl: String? = null,
        val contentId: String? = null,
        val advice: Map<String, String> = mapOf(),
        val enableAds: Boolean = true) {

    companion object {
        const val AD_CONTEXT = "AdContext"
        const val AD_TYPE = "AdType"

        @JvmField
        val APP_OPEN: AdTargeting = AdTargeting("0", "App Open", "0", "App Open")

        @JvmField
        val FRONTPAGE: AdTargeting = AdTargeting("0", "Front Page", "0", "Front Page")

        @JvmStatic
        fun appOpen(location: Location): AdTargeting {
            // The location is passed through fuzLocationToPrecision with precision 2 before it is
            // stored, so the targeting never keeps the raw position given here.
            return APP_OPEN.copy(location = location.let { LocationUtils.fuzLocationToPrecision(it, 2) })
        }

        @JvmStatic
        fun frontpage(location: Location): AdTargeting {
            return FRONTPAGE.copy(location = location.let { LocationUtils.fuzLocationToPrecision(it, 2) })
        }

        @JvmStatic
        fun fromSubcategory(subcategory: Subcategory, location: Location?) :AdTargeting {
            // A null location stays null; otherwise the fuzzed copy is what ends up in the
            // targeting.
            val fuzzedLocation = location?.let { LocationUtils.fuzLocationToPrecision(it, 2) }

            return subcategory.parent.let { category ->
                AdTargeting(category.id, category.name,
                        subcategory.id, subcategory.name,
                        location = fuzzedLocation ?: location,
                        enableAds = subcategory.isAdEnabled)
            }
        }

        @JvmStatic
        fun sanitize(source: String): String {
            // Keeps only ASCII letters, digits and whitespace, then turns each whitespace
            // character into an underscore, so "Local News!" becomes "Local_News". Each whitespace
            // character becomes its own underscore, so "a  b" becomes "a__b".
            return CharMatcher.inRange('a', 'z')
                    .or(CharMatcher.inRange('A', 'Z'))
                    .or(CharMatcher.inRange('0', '9'))
                    .or(CharMatcher.whitespace())
                    .retainFrom(source)
                    .let {
                        CharMatcher.whitespace()
                                .replaceFrom(it, '_')
                    }

        }
    }


    data class Size(val width: Int, val height: Int)


    fun withAdvice(contextId: ContextId, placementId: PlacementId, placementTargeting: Map<String, String>): AdTargeting {
        /**
         * Builds a new HashMap, so the receiver's advice map is left unchanged, and placement keys
         * replace existing entries that have the same name.
         */
        val advice = HashMap<String, String>(advice).apply { putAll(placementTargeting) }
        /**
         * These two keys are written after the placement map, so they win over any placement key
         * with the same name.
         */
        advice.put(AD_CONTEXT, contextId.name)
        advice.put(AD_TYPE, placementId.name)

        return copy(advice = advice)
    }

    fun toLoggable(): String {
        // Disabled targeting gets the [DISABLED]- prefix, and before withAdvice has run, the
        // context and type print as null.
        return "${if (enableAds) "" else "[DISABLED]-"}Targeting(${advice[AD_CONTEXT]}.${advice[AD_TYPE]} @ $categoryName/$subcategoryName/$contentUrl)"
    }
}
