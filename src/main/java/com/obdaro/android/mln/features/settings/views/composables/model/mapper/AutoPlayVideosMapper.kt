/*
 * optionOrder is the single source of the dialog's order. Index to enum reads it by position,
 * stored string to enum searches it by each type's stored string, and enum to stored string goes
 * through preferenceValue.
 */
package com.obdaro.android.mln.features.settings.views.composables.model.mapper

import android.content.Context
import com.obdaro.android.mln.R
import com.obdaro.android.mln.features.settings.model.VideoAutoPlayType

/**
 * Maps the video autoplay setting between its stored value (the strings ExoUtils reads), the
 * settings dialog's option index (enabled, Wi-Fi only, disabled) and [VideoAutoPlayType].
 */
object AutoPlayVideosMapper {

    /**
     * Indexes 0, 1 and 2 are the dialog's rows, so reordering this list changes which row stores
     * which value.
     */
    private val optionOrder = listOf(VideoAutoPlayType.ENABLED, VideoAutoPlayType.WIFI_ONLY, VideoAutoPlayType.DISABLED)

    /** An empty or unknown value means autoplay is enabled. */
    fun mapAutoPlayVideosPreferenceToEnum(context: Context, value: String): VideoAutoPlayType =
        optionOrder.firstOrNull { preferenceValue(context, it) == value } ?: VideoAutoPlayType.ENABLED

    /**
     * Position 1 gives WIFI_ONLY and the wifi_only_value string, while position 7 falls back to
     * ENABLED and enabled_value.
     */
    fun mapAutoPlayVideoPositionToPreferenceValue(context: Context, position: Int): String =
        preferenceValue(context, mapAutoPlayVideoPositionToEnum(position))

    /** An index outside the dialog's options means enabled. */
    fun mapAutoPlayVideoPositionToEnum(position: Int): VideoAutoPlayType =
        optionOrder.getOrElse(position) { VideoAutoPlayType.ENABLED }

    /**
     * Stored values come from string resources rather than enum names, and the comparison that
     * reads them back is exact and case-sensitive.
     */
    private fun preferenceValue(context: Context, type: VideoAutoPlayType): String = context.getString(
        when (type) {
            VideoAutoPlayType.ENABLED -> R.string.enabled_value
            VideoAutoPlayType.WIFI_ONLY -> R.string.wifi_only_value
            VideoAutoPlayType.DISABLED -> R.string.disabled_value
        }
    )
}
