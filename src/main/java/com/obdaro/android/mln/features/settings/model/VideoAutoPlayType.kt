/*
 * Lists the three video autoplay choices: on, only on Wi-Fi, and off.
 */
package com.obdaro.android.mln.features.settings.model

enum class VideoAutoPlayType {
    ENABLED,
    WIFI_ONLY,
    DISABLED
}
