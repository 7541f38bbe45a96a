/*
 * Builds a bottom-sheet preference screen in one of two modes, picked by an int argument that the
 * companion builders set: map style with layer opacity, or radar layers with overlays.
 * onCreatePreferences reads the argument, builds the matching screen and keeps its preferences in
 * nullable fields. onActivityCreated then copies the activity-scoped view model's state into
 * whichever fields are set, so the other mode's observers do nothing. User changes go back through
 * the view model setters. The layer and overlay lists are rebuilt whenever their available sets
 * change, keeping the previous selection.
 */
package com.obdaro.android.mln.weather.radar.twc

import android.os.Bundle
import androidx.annotation.StringRes
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.distinctUntilChanged
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceScreen
import com.obdaro.android.mln.R
import com.obdaro.android.mln.views.BottomDialogFragment
import com.ixrotor.android.mln.views.preferences.CategoryPreference
import com.ixrotor.android.mln.views.preferences.ConfigurableSwitchPreference
import com.ixrotor.android.mln.views.preferences.PercentPreference
import com.ixrotor.android.mln.views.preferences.PreferenceConfig
import com.ixrotor.android.mln.views.preferences.RadioPreferenceGroup
import com.wsi.mapsdk.map.WSIMapType

class TwcRadarSettingsFragment : PreferenceFragmentCompat(), PercentPreference.OnPercentChangedListener {
    companion object {
        private const val ARG_PREF_TYPE = "ARG_PREF_TYPE"
        private const val ARG_PREF_TYPE_SETTINGS = 1
        private const val ARG_PREF_TYPE_LAYERS = 2

        /**
         * Reuses the builder's existing contentArgs bundle if it has one and only adds the mode
         * key to it.
         */
        fun forSettings(): BottomDialogFragment.Builder = BottomDialogFragment.Builder(TwcRadarSettingsFragment::class.java).apply {
            contentArgs = (contentArgs ?: Bundle()).apply {
                putInt(ARG_PREF_TYPE, ARG_PREF_TYPE_SETTINGS)
            }
        }

        fun forLayers(): BottomDialogFragment.Builder = BottomDialogFragment.Builder(TwcRadarSettingsFragment::class.java).apply {
            contentArgs = (contentArgs ?: Bundle()).apply {
                putInt(ARG_PREF_TYPE, ARG_PREF_TYPE_LAYERS)
            }
            // Only the layers builder sets this to false; the settings builder leaves the default.
            overridePeakHeight = false
        }
    }

    /**
     * Scoped to the activity, so both sheet modes and the hosting screen share one instance and
     * its state.
     */
    private val viewModel by activityViewModels<TwcRadarSettingsViewModel>()

    /**
     * Null when the fragment is not hosted in a BottomDialogFragment, and then choosing a layer
     * does not dismiss anything.
     */
    private val parentDialog
        get() = parentFragment as? BottomDialogFragment

    /**
     * Only one mode's fields are filled by onCreatePreferences; the others stay null for the
     * fragment's lifetime.
     */
    private var mapTypeGroup: RadioPreferenceGroup<WSIMapType>? = null
    private var opacityPref: PercentPreference? = null
    private var layerCategory: PreferenceGroup? = null
    private var layerGroup: RadioPreferenceGroup<String>? = null
    private var overlayCategory: PreferenceGroup? = null
    private var overlayGroup: List<ConfigurableSwitchPreference>? = null

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val opts = requireArguments()
        val screen = preferenceManager.createPreferenceScreen(context)
        // A missing or unknown mode value throws, for example when the fragment is created without
        // either companion builder.
        when (opts[ARG_PREF_TYPE]) {
            ARG_PREF_TYPE_SETTINGS -> createSettingsScreen(screen)
            ARG_PREF_TYPE_LAYERS -> createLayerScreen(screen)
            else -> throw IllegalStateException("Unknown preference type")
        }
        preferenceScreen = screen
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Emissions equal to the previous value are skipped, so the preference is not reset to the
        // value it already shows.
        viewModel.mapType.distinctUntilChanged().observe(viewLifecycleOwner) {
            mapTypeGroup?.setValue(it)
        }
        viewModel.opacity.distinctUntilChanged().observe(viewLifecycleOwner) {
            opacityPref?.value = it
        }
        // Not filtered for duplicates, so every emission removes and rebuilds the whole layer
        // group.
        viewModel.availableLayers.observe(viewLifecycleOwner) {
            changeAvailableLayers(it)
        }
        viewModel.layer.distinctUntilChanged().observe(viewLifecycleOwner) {
            // Selects by the layer's name, which matches the String keys the layer group is built
            // from.
            layerGroup?.setValue(it.name)
        }
        viewModel.availableOverlays.observe(viewLifecycleOwner) {
            changeAvailableOverlays(it)
        }
        viewModel.overlays.distinctUntilChanged().observe(viewLifecycleOwner) { overs ->
            overlayGroup?.forEach {
                // A switch is checked only if its key is in the emitted set, so every other switch
                // is unchecked.
                it.isChecked = it.key in overs
            }
        }
    }

    private fun createSettingsScreen(screen: PreferenceScreen) {
        // Only map types that have a localized label are offered
        val options = WSIMapType.values()
                .mapNotNull { getLocalized("wsi_MapType", it.name)?.to(it) }
                .toMap()
        // Option keys are the localized labels and values are the map types, so a selection
        // reports the WSIMapType.
        mapTypeGroup = screen.category(R.string.map_settings_pref_map_style_title).radioGroup(options) {
            config { it.isIconSpaceReserved = false }
            onChange = viewModel::setMapType
        }

        val opacityCategory = screen.category(R.string.map_settings_pref_layer_opacity_title)
        opacityPref = PercentPreference(opacityCategory.context).also {
            opacityCategory.addPreference(it)
            it.listener = this
        }
    }

    /**
     * Forwards the percent unchanged to the view model.
     */
    override fun onPercentChanged(preference: PercentPreference?, percent: Float) {
        viewModel.setOpacity(percent)
    }

    /**
     * Both categories start hidden and become visible only when a rebuild produces at least one
     * preference.
     */
    private fun createLayerScreen(screen: PreferenceScreen) {
        val category = screen.category(R.string.map_settings_cat_layer_title).also {
            it.isVisible = false
        }
        layerCategory = category

        val category2 = screen.category(R.string.map_settings_cat_overlay_title).also {
            it.isVisible = false
        }
        overlayCategory = category2
    }

    private fun changeAvailableLayers(ls: Set<String>) {
        val category = layerCategory ?: return
        // Keep the current selection across the rebuild
        val oldLayerGroup = layerGroup
        val oldValue = oldLayerGroup?.selectedValue
        layerGroup = null
        category.removeAll()
        // Layers without a label resource are dropped: for {a, b} where only wsi_Layera exists,
        // the group has one option.
        val newLayerGroup = category.radioGroup(ls.mapNotNull { getLocalized("wsi_Layer", it)?.to(it) }.toMap()) {
            config { it.isIconSpaceReserved = false }
            onChange = {
                viewModel.setLayer(it)
                parentDialog?.dismiss()
            }
        }
        // Restores the old selection only if a previous group existed and had a selected value.
        if (oldValue != null) {
            newLayerGroup.setValue(oldValue)
        }
        layerGroup = newLayerGroup
        // Hidden when no available layer has a label.
        category.isVisible = newLayerGroup.preferences.isNotEmpty()
    }

    private fun changeAvailableOverlays(ls: Set<String>) {
        val category = overlayCategory ?: return
        // Keep the currently checked overlays across the rebuild
        val oldOverlayGroup = overlayGroup
        // On the first build there is no old group, so no switch starts checked until the overlays
        // observer runs.
        val oldValues = oldOverlayGroup?.filter { it.isChecked }?.map { it.key } ?: listOf()
        overlayGroup = null
        category.removeAll()
        // On each click, setOverlays receives the full set of checked keys, not just the switch
        // that changed.
        val newOverlayGroup = category.switches("wsi_Overlay", ls, viewModel::setOverlays)
        newOverlayGroup.forEach {
            it.isChecked = it.key in oldValues
        }
        overlayGroup = newOverlayGroup
        category.isVisible = newOverlayGroup.isNotEmpty()
    }

    // Looks up the string resource named prefix + name, or null if there is none
    private fun getLocalized(prefix: String, name: String): String? {
        // getIdentifier returns 0 when no string resource has that name, which maps to null here.
        val resId = resources.getIdentifier("$prefix$name", "string", requireContext().packageName)
        return if (resId != 0) {
            getString(resId)
        } else
            null
    }

    /**
     * titleSize is set before opts, so opts can change it. Icon space is turned off after opts, so
     * opts cannot turn it back on.
     */
    private fun PreferenceGroup.category(@StringRes titleRes: Int? = null, opts: (PreferenceConfig.() -> Unit)? = null): CategoryPreference {
        return CategoryPreference(context).also {
            it.config.titleSize = resources.getDimension(R.dimen.bottom_sheet_category_title_size)
            if (titleRes != null) it.title = getString(titleRes)
            opts?.invoke(it.config)
            it.isIconSpaceReserved = false
            addPreference(it)
        }
    }

    private fun <T> PreferenceGroup.radioGroup(options: Map<String, T>, opts: (RadioPreferenceGroup<T>.() -> Unit)): RadioPreferenceGroup<T> {
        // opts runs before the group's preferences are added one by one to this PreferenceGroup.
        return RadioPreferenceGroup(this.context, options).also { group ->
            opts(group)
            group.preferences.forEach {
                addPreference(it)
            }
        }
    }

    private fun PreferenceGroup.switches(prefixKey: String, possibleKeys: Iterable<String>, listener: (Set<String>) -> Unit): List<ConfigurableSwitchPreference> {
        // Switches are not persisted, so their checked state comes only from the view model
        // observers.
        val prefs = possibleKeys.mapNotNull { postKey ->
            getLocalized(prefixKey, postKey)?.let { label ->
                ConfigurableSwitchPreference(this.context).also { pref ->
                    pref.isIconSpaceReserved = false
                    pref.title = label
                    pref.key = postKey
                    pref.isPersistent = false
                }
            }
        }
        prefs.forEach {
            // Any click reports the full set of checked keys
            it.setOnPreferenceClickListener {
                listener(prefs.asSequence().filter { it.isChecked }.mapNotNull { pref -> pref.key }.toSet())
                // Returning true marks the click as handled.
                true
            }
            addPreference(it)
        }
        return prefs
    }
}
