/*
 * Shows map style and radar opacity controls inside a BottomDialogFragment and passes each edit to
 * whatever requested the dialog. The companion builder stores the starting MapType name and
 * opacity as content arguments. onAttach then finds the listener through the parent dialog's
 * requester. onCreatePreferences reads the arguments back, inflates the preference XML and
 * connects both controls to that listener.
 */
package com.obdaro.android.mln.weather.radar.settings

import android.content.Context
import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.obdaro.android.mln.R
import com.obdaro.android.mln.views.BottomDialogFragment
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.views.preferences.PercentPreference
import com.ixrotor.android.mln.views.preferences.RadioPreferenceGroupHelper

class MapSettingsPreferenceFragment : PreferenceFragmentCompat(), PercentPreference.OnPercentChangedListener {

    companion object {
        private const val ARG_MAP_MODE_NAME = "ARG_MAP_MODE_NAME"
        private const val ARG_OPACITY = "ARG_OPACITY"

        @JvmStatic
        fun bottomDialog(mapType: MapType, opacity: Float): BottomDialogFragment.Builder =
            BottomDialogFragment.Builder(MapSettingsPreferenceFragment::class.java).apply {
                // Keeps any content arguments the builder already holds and adds the two values to
                // them; the map type is stored as its enum name.
                contentArgs = (contentArgs ?: Bundle()).apply {
                    putString(ARG_MAP_MODE_NAME, mapType.name)
                    putFloat(ARG_OPACITY, opacity)
                }
            }
    }

    private val parentDialog: BottomDialogFragment?
        get() {
            return parentFragment as? BottomDialogFragment
        }

    /**
     * Set only in onAttach, so the change callbacks reach it through a null-safe call.
     */
    private var listener: OnMapSettingsChangedListener? by WeakRef()

    private lateinit var radioGroup: RadioPreferenceGroupHelper<MapType>
    private lateinit var opacityPreference: PercentPreference

    /**
     * Both getters read lateinit fields, so calling either one before onCreatePreferences has run
     * throws.
     */
    val opacity: Float
        get() = opacityPreference.value
    val mapType: MapType
        get() = radioGroup.getSelectedValue()

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The requester must implement OnMapSettingsChangedListener. A missing parent dialog, a
        // missing requester or a requester of another type all end in an IllegalStateException.
        listener = (parentDialog?.getRequester()).let {
            if (it is OnMapSettingsChangedListener) it else null
        } ?: error(
            "Unable to show MapSettingsPreferenceFragment without " +
                    "being hosted in a dialog hosted by OnMapSettingsChangedListener"
        )
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val mapType =
            MapType.valueOf(
                arguments?.getString(
                    ARG_MAP_MODE_NAME
                ) ?: error("Must specify a valid map mode")
            ) ?: error("Must specify a valid map mode")
        // -1 lies outside 0..1, so a missing opacity argument fails the check below, while a value
        // such as 0.66 passes.
        val alpha = arguments?.getFloat(ARG_OPACITY, -1F) ?: -1F
        check(alpha in 0F..1F) { "Must specify a valid opacity" }
        setPreferencesFromResource(R.xml.weather_radar_map_settings, null)

        radioGroup = RadioPreferenceGroupHelper.Builder(preferenceManager, mapType)
            .find(R.string.map_settings_pref_style_standard, MapType.STANDARD)
            .find(R.string.map_settings_pref_style_satellite, MapType.SATELLITE)
            .find(R.string.map_settings_pref_style_hybrid, MapType.HYBRID)
            .build { listener?.onMapTypeChanged(this, it) }

        opacityPreference = (
                findPreference<Preference>(getString(R.string.map_settings_pref_key_opacity))
                        as? PercentPreference
                )?.apply {
                    value = alpha
                    // Inside apply this sets the PercentPreference's own listener, not the
                    // fragment's, so slider moves reach onPercentChanged.
                    listener = this@MapSettingsPreferenceFragment
                }
            ?: error(
                "Unable to find preference for ${
                    resources.getResourceEntryName(R.string.map_settings_pref_key_opacity)
                }"
            )
    }

    override fun onPercentChanged(preference: PercentPreference?, percent: Float) {
        listener?.onOpacityChanged(this, percent)
    }

    interface OnMapSettingsChangedListener {
        fun onOpacityChanged(fragment: MapSettingsPreferenceFragment, opacity: Float)
        fun onMapTypeChanged(fragment: MapSettingsPreferenceFragment, mapType: MapType)
    }
}
