/*
 * Keeps radar display choices (opacity, map type, raster layer and overlays) in a private
 * SharedPreferences file, each property reading and writing its own entry through a delegate.
 * from() opens that file through the application context.
 */
package com.obdaro.android.mln.weather.radar.twc

import android.content.Context
import android.content.SharedPreferences
import com.ixrotor.android.mln.kotlin.extensions.floatDelegate
import com.ixrotor.android.mln.kotlin.extensions.objDelegate
import com.ixrotor.android.mln.kotlin.extensions.setDelegate
import com.ixrotor.android.mln.kotlin.extensions.stringDelegate
import com.wsi.mapsdk.map.WSIMapType

class TwcRadarSettings(prefs: SharedPreferences) {
    var opacity by prefs.floatDelegate()
    var mapType by prefs.objDelegate(
        toValue = { name -> try {
            // A stored name that matches no WSIMapType constant reads back as null instead of
            // throwing.
            WSIMapType.valueOf(name)
        } catch (e: IllegalArgumentException) {
            null
        } },
        toString = WSIMapType::name
    )
    var layer by prefs.stringDelegate()
    var overlays by prefs.setDelegate()

    companion object {
        fun from(context: Context): TwcRadarSettings {
            val prefs = context.applicationContext.getSharedPreferences("TwcRadarSettingsPreferences", Context.MODE_PRIVATE)
            return TwcRadarSettings(prefs)
        }
    }
}
