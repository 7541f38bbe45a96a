/*
 * Turns the station's tint setting into the tinter that colours the app's UI. A hardcoded override
 * is tried first, then the stored setting, then the caller's default. Whether the tint is inverted
 * is settled separately from the colour.
 */
package com.obdaro.android.mln.application.loading

import android.graphics.Color
import androidx.annotation.ColorInt
import com.ixrotor.android.mln.views.utils.AppThemeTinter
import com.obdaro.mlndata.content.SettingRetriever
import com.obdaro.mlndata.content.util.AppSettings
import timber.log.Timber

/**
 * Builds the app's theme tint from the station's settings.
 */
object AppThemeParser {

    /**
     * The colour is a non-empty [hardcodedOverride], else the setting IN_APP_UI_TINT_COLOR
     * ("#RRGGBB"), else [defaultColor]; a value that is not a colour is passed over. The tint is
     * inverted as [invertColorOverride] says, when it is set, else as [invertColor] says.
     */
    @JvmStatic
    fun fromSettings(
        settings: SettingRetriever,
        @ColorInt defaultColor: Int,
        hardcodedOverride: String?,
        invertColor: Boolean,
        invertColorOverride: Boolean?
    ): AppThemeTinter {
        // Null and empty candidates are dropped first. Each remaining candidate is then parsed in
        // order until one gives a colour. Example: override "#12" fails to parse and is logged,
        // setting "#336699" parses, so that colour wins; if both fail, defaultColor is used.
        val color = listOf(hardcodedOverride, settings.getSettingForKey(AppSettings.IN_APP_UI_TINT_COLOR).orNull())
            .filterNot { it.isNullOrEmpty() }
            .firstNotNullOfOrNull { parseColor(it!!) }
            ?: defaultColor
        // An explicit invertColorOverride, even false, beats invertColor.
        return AppThemeTinter(color, invertColorOverride ?: invertColor)
    }

    /**
     * Turns a parse failure into null so the caller moves on to the next candidate instead of
     * crashing.
     */
    private fun parseColor(value: String): Int? = try {
        Color.parseColor(value)
    } catch (e: IllegalArgumentException) {
        Timber.w("Ignoring tint colour %s", value)
        null
    }
}
