/*
 * Log format strings, each prefixed at compile time with the private kTag through string
 * templates.
 */
package com.obdaro.android.mln.session.firebase

object AnalyticsTimberStrings {
    private const val kTag = "Analytics:"
    const val kIgnoringUnknownEvent = "$kTag Ignoring unknown event: %s"
    const val kLoginEvent = "$kTag Logging event"
    /**
     * The two %s slots must be filled in order.
     */
    const val kInitializeFirebase = "$kTag Initialized firebase for %s(%s)"
    const val kFirebaseAlreadyInitialized = "$kTag Firebase already initialized"
    const val kSettingScreenNameTo = "$kTag tracking screen -> %s %s"

}
