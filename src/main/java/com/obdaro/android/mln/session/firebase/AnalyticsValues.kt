/*
 * String constants for analytics values, inlined at each use as const val.
 */
package com.obdaro.android.mln.session.firebase

object AnalyticsValues {

    const val kUnknownValue = "unknown"

    const val kShareViaFacebook = "share_via_facebook"
    const val kShareViaEmail = "share_via_email"
    const val kShareViaTwitter = "share_via_twitter"
    /**
     * kShareViaDefaultValue and kShare hold the same string.
     */
    const val kShareViaDefaultValue = "share"
    const val kShare = "share"
    const val kNews = "news"
    const val kAndroid = "android"
}
