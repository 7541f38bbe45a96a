/*
 * Shows a bottom-sheet list where the user picks one primary map layer from a radio group and
 * toggles any number of secondary layers with switches. Builder packs the selected index and both
 * layer lists into the dialog's content arguments, and onCreatePreferences reads them back through
 * Builder.fromBundle to build the screen. Changes go to the listener taken from the parent
 * BottomDialogFragment's requester in onAttach, so callbacks only arrive when this fragment is
 * that dialog's child. Switch state is not persisted; it lives only in the arguments and the
 * widgets.
 */
package com.obdaro.android.mln.weather.radar.settings

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.obdaro.android.mln.views.BottomDialogFragment
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.views.preferences.CategoryPreference
import com.ixrotor.android.mln.views.preferences.ConfigurableSwitchPreference
import com.ixrotor.android.mln.views.preferences.RadioPreferenceGroupHelper

class MapLayerPreferenceFragment : PreferenceFragmentCompat(), Preference.OnPreferenceClickListener {

    private lateinit var primaryGroup: RadioPreferenceGroupHelper<Layer>
    private lateinit var secondaryGroup: List<ConfigurableSwitchPreference>
    /**
     * Keyed by layer code, which is also each switch's key, so checked switches can be mapped back
     * to their layers.
     */
    private lateinit var secondaryLayers: Map<String, SelectableLayer>

    /**
     * Stays null when there is no parent dialog or its requester does not implement
     * OnLayerChangeListener; every callback is then skipped.
     */
    private var listener: OnLayerChangeListener? by WeakRef()

    val primaryLayer: Layer
        get() = primaryGroup.getSelectedValue()

    /**
     * The returned layers keep the isSelected value they were built with, so membership in this
     * set, not isSelected, is the current switch state.
     */
    val selectedSecondary: Set<SelectableLayer>
        get() = secondaryGroup
                .filter { it.isChecked }
                .mapNotNull { secondaryLayers[it.key] }
                .toSet()

    interface OnLayerChangeListener {
        fun onPrimaryLayerChanged(preferenceFragment: MapLayerPreferenceFragment, selectedPrimary: Layer)
        fun onSecondaryLayerChanged(preferenceFragment: MapLayerPreferenceFragment, selectedSecondaryLayers: Set<SelectableLayer>)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = parentDialog?.getRequester() as? OnLayerChangeListener
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val screen = preferenceManager.createPreferenceScreen(context)

        val args = requireArguments()
        val builder = Builder.fromBundle(args)

        // fromBundle yields -1 when the index is missing, and any index outside the list throws
        // here; with three primary layers and index 1, the second one starts selected.
        val initialSelection = builder.primary[builder.selectedIndex]

        primaryGroup = RadioPreferenceGroupHelper.Builder(preferenceManager, initialSelection).run {
            // The set drops layers equal in both label and code and keeps first-seen order; the
            // label also serves as the preference key.
            val added = builder.primary.toSet()
            for (key in added) {
                create(screen, key.label, key) {
                    it.title = key.label
                }
            }
            // This reads the lateinit secondaryGroup, which is assigned below, so it relies on the
            // callback not firing until after onCreatePreferences finishes.
            build { layer ->
                listener?.onPrimaryLayerChanged(this@MapLayerPreferenceFragment, layer)
                // Without secondary layers there is nothing else to pick, so close the dialog
                if (secondaryGroup.isEmpty()) parentDialog?.dismiss()
            }
        }

        // associateBy keeps the last layer for a repeated code, so two layers coded the same
        // produce a single switch.
        secondaryLayers = builder.secondaryLayers.associateBy { it.code }

        secondaryGroup = secondaryLayers.values.map { layer ->
            ConfigurableSwitchPreference(preferenceManager.context).apply {
                title = layer.label
                key = layer.code
                isChecked = layer.isSelected
                // Toggles are not written to shared preferences; the initial state comes only from
                // isSelected in the arguments.
                isPersistent = false
                onPreferenceClickListener = this@MapLayerPreferenceFragment
            }
        }

        // The category header is added only when at least one switch follows it.
        if (secondaryGroup.isNotEmpty()) {
            screen.addPreference(CategoryPreference(requireContext()))
            secondaryGroup.forEach { screen.addPreference(it) }
        }

        preferenceScreen = screen
    }

    /**
     * Only the secondary switches register this listener here; it reports the whole current
     * selection rather than the toggled item, and returning true marks the click handled.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        listener?.onSecondaryLayerChanged(this, selectedSecondary)
        return true
    }

    private val parentDialog: BottomDialogFragment? get() = parentFragment as? BottomDialogFragment

    data class Layer(
            val label: String,
            val code: String
    ) : Parcelable {

        override fun describeContents(): Int = 0

        /**
         * Fields are written in the same order createFromParcel reads them; a null string on read
         * fails at the !! assertion.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(label)
            dest.writeString(code)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Layer> {
                override fun createFromParcel(source: Parcel?): Layer {
                    checkNotNull(source) { "Unable to restore object from null parcel" }
                    return Layer(
                            label = source.readString()!!,
                            code = source.readString()!!
                    )
                }

                override fun newArray(size: Int) = arrayOfNulls<Layer>(size)
            }
        }
    }

    data class SelectableLayer(
            val label: String,
            val code: String,
            val isSelected: Boolean
    ) : Parcelable {

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(label)
            dest.writeString(code)
            // The boolean is stored as a byte, 1 for true and 0 otherwise, and read back by
            // comparing with 1.
            dest.writeByte(if (isSelected) 1 else 0)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<SelectableLayer> {
                override fun createFromParcel(source: Parcel?): SelectableLayer {
                    checkNotNull(source) { "Unable to restore object from null parcel" }
                    return SelectableLayer(
                            label = source.readString()!!,
                            code = source.readString()!!,
                            isSelected = source.readByte() == 1.toByte()
                    )
                }

                override fun newArray(size: Int) = arrayOfNulls<SelectableLayer>(size)
            }
        }
    }

    class Builder(
            val selectedIndex: Int,
            val primary: List<Layer>) {

        var secondaryLayers = setOf<SelectableLayer>()

        /**
         * Passed unchanged as dialogHeight to BottomDialogFragment.Builder.
         */
        var heightPx: Int = -1

        fun build(): BottomDialogFragment {
            val builder = BottomDialogFragment.Builder(MapLayerPreferenceFragment::class.java, dialogHeight = heightPx)
            // Extends any arguments the dialog builder already holds instead of replacing them.
            builder.contentArgs = (builder.contentArgs ?: Bundle()).apply {
                putInt(ARG_SELECTED_PRIMARY, selectedIndex)
                putParcelableArray(ARG_PRIMARY_LAYERS, primary.toTypedArray())
                putParcelableArray(ARG_SECONDARY, secondaryLayers.toTypedArray())
            }
            return builder.build()
        }

        companion object {
            fun fromBundle(bundle: Bundle): Builder {
                val selectedIndex = bundle.getInt(ARG_SELECTED_PRIMARY, -1)
                // Missing arrays become empty lists, so a dialog built without secondary layers
                // shows only the radio group.
                val primary = bundle.getParcelableArray(ARG_PRIMARY_LAYERS)?.map { it as Layer } ?: listOf()
                return Builder(selectedIndex, primary).also { builder ->
                    builder.secondaryLayers =
                            bundle
                                    .getParcelableArray(ARG_SECONDARY)
                                    ?.map { it as SelectableLayer }
                                    ?.toSet()
                                    ?: setOf()
                }
            }
        }
    }

    companion object {
        private const val ARG_SELECTED_PRIMARY = "ARG_SELECTED_PRIMARY"
        private const val ARG_PRIMARY_LAYERS = "ARG_PRIMARY_LAYERS"
        private const val ARG_SECONDARY = "ARG_SECONDARY"

        @JvmStatic
        fun bottomDialogBuilder(selectedIndex: Int,
                                primary: List<Layer>): Builder {
            return Builder(selectedIndex, primary)
        }

        /**
         * Applies config to the new Builder, for example to set secondaryLayers or heightPx; the
         * caller still has to call build() to get the dialog.
         */
        fun bottomDialog(selectedIndex: Int,
                         primary: List<Layer>,
                         config: Builder.() -> Unit): Builder {
            return Builder(selectedIndex, primary).apply { config() }
        }
    }
}
