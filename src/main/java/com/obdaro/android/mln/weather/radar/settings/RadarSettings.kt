/*
 * Defines the stored radar map settings and two implementations of them: one backed by a private
 * SharedPreferences file named after the interface, and one kept in memory. The SharedPreferences
 * version keeps opacity separately for each radar provider, while map type and layers are shared.
 * Its setters each write through apply() as soon as they are called.
 */
package com.obdaro.android.mln.weather.radar.settings

import android.content.Context
import android.content.SharedPreferences
import com.obdaro.android.mln.weather.radar.RadarProvider

/**
 * interface used for storing preferences
 */
interface RadarSettings {
    var mapType: MapType
    var opacity: Float
    var primaryLayerCode: String?
    var secondaryLayerCodes: Set<String>

    class Preferences(val prefs: SharedPreferences, val provider: RadarProvider.ProviderName) :
        RadarSettings {
        companion object {
            @JvmStatic
            fun from(context: Context, providerName: RadarProvider.ProviderName): Preferences =
                context.getSharedPreferences(RadarSettings::class.java.canonicalName, Context.MODE_PRIVATE)
                    .let { Preferences(it, providerName) }
        }

        // The when covers every ProviderName, so the getter and setter choose the same key, and a
        // new provider needs a key in both branches. An opacity that was never set reads as 0.66.
        override var opacity: Float
            get() = when (provider) {
                RadarProvider.ProviderName.BARON -> prefs.getFloat(KEYS.BARON_OPACITY.name, .66F)
                RadarProvider.ProviderName.WSI -> prefs.getFloat(KEYS.WSI_OPACITY.name, .66F)
            }
            set(value) {
                prefs.edit().putFloat(
                    when (provider) {
                        RadarProvider.ProviderName.BARON -> KEYS.BARON_OPACITY.name
                        RadarProvider.ProviderName.WSI -> KEYS.WSI_OPACITY.name
                    },
                    value
                )
                    .apply()
            }

        override var mapType: MapType
            get() = prefs.getString(KEYS.MAP_TYPE.name, null)?.let { MapType.valueOf(it) } ?: MapType.STANDARD
            set(value) {
                prefs.edit().putString(KEYS.MAP_TYPE.name, value.name).apply()
            }

        override var primaryLayerCode: String?
            get() = prefs.getString(KEYS.PRIMARY_LAYER.name, null)
            set(value) {
                // Writing null removes the stored code, so the getter returns null again.
                prefs.edit().putString(KEYS.PRIMARY_LAYER.name, value).apply()
            }

        override var secondaryLayerCodes: Set<String>
            get() = prefs.getStringSet(KEYS.SECONDARY_LAYER_LIST.name, null) ?: setOf()
            set(value) {
                prefs.edit().putStringSet(KEYS.SECONDARY_LAYER_LIST.name, value)
                    .apply()
            }

        // The entry names are the stored keys, so renaming an entry loses any value saved under
        // the old name.
        private enum class KEYS {
            WSI_OPACITY,
            BARON_OPACITY,
            MAP_TYPE,
            PRIMARY_LAYER,
            SECONDARY_LAYER_LIST
        }


    }

    class FakeRadar : RadarSettings {
        /**
         * Keys must equal the property names, because map delegation looks values up by property
         * name.
         */
        private val backing: MutableMap<String, Any?> = mutableMapOf(
            "opacity" to 0.13F,
            "mapType" to MapType.HYBRID,
            "primaryLayerCode" to null,
            "secondaryLayerCodes" to setOf<String>()
        )
        override var opacity: Float by backing
        override var mapType: MapType by backing
        override var primaryLayerCode: String? by backing
        override var secondaryLayerCodes: Set<String> by backing
    }
}
