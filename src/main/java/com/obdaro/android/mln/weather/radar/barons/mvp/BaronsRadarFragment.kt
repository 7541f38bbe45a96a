/*
 * Hosts a radar weather map and connects its buttons, bottom-sheet dialogs, conditions widget and
 * long presses to a layer presenter, plus a conditions presenter that exists only when no channel
 * is locked. Views are found and tinted in onCreateView. The presenters and view listeners are set
 * up in onActivityCreated, so presenter calls depend on that step having run. The layer presenter
 * is attached in onStart and detached in onStop, and while attached it is given this fragment as
 * its View; those View setters push each value onto the BaronsMapManager. The map view and the
 * manager's map extension are forwarded every lifecycle event. Two shared fields, pendingDialog
 * and hasPendingActivityLaunch, stop repeated taps from stacking dialogs or activities.
 */
package com.obdaro.android.mln.weather.radar.barons.mvp

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.baronservices.velocityweather.Map.WeatherMap
import com.baronservices.velocityweather.Map.WeatherMapView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.categoryviewer.SubcategoryBaseFragment
import com.obdaro.android.mln.weather.location.ChannelSelectionActivity
import com.obdaro.android.mln.weather.radar.ConditionsInteractor
import com.obdaro.android.mln.weather.radar.RadarProvider
import com.obdaro.android.mln.weather.radar.barons.BaronsLayer
import com.obdaro.android.mln.weather.radar.barons.BaronsMapManager
import com.obdaro.android.mln.weather.radar.barons.WeatherStateInteractor
import com.obdaro.android.mln.weather.radar.conditions.GoogleMapMarkerManager
import com.obdaro.android.mln.weather.radar.conditions.RadarConditionsView
import com.obdaro.android.mln.weather.radar.conditions.RadarConditionsViewHolder
import com.obdaro.android.mln.weather.radar.conditions.WeatherConditionsPresenter
import com.obdaro.android.mln.weather.radar.settings.MapLayerPreferenceFragment
import com.obdaro.android.mln.weather.radar.settings.MapSettingsPreferenceFragment
import com.obdaro.android.mln.weather.radar.settings.MapType
import com.obdaro.android.mln.weather.radar.settings.RadarSettings
import com.obdaro.android.tools.view.ScaleVisibilityAnimator
import com.obdaro.mlndata.content.SubcategoryType
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.floatingactionbutton.FloatingActionButton
import timber.log.Timber

/**
 * Acts as the presenter's View and as the listener for the conditions widget, both settings
 * dialogs and map long clicks, so every user action goes through this one class to the matching
 * presenter call.
 */
class BaronsRadarFragment : SubcategoryBaseFragment(),
    RadarConditionsView.ConditionsListener,
    MapLayerPreferenceFragment.OnLayerChangeListener,
    MapSettingsPreferenceFragment.OnMapSettingsChangedListener,
    BaronsLayerPresenter.View,
    WeatherMap.OnWeatherMapLongClickListener {

    override fun getSubcatType(): SubcategoryType = SubcategoryType.RADAR

    /**
     * Tint source shared by the animation and layer buttons, the progress bar and the settings
     * menu icon.
     */
    private val theme = MobileLocalNews.getAppThemeTinter()
    private lateinit var animationButton: FloatingActionButton
    private lateinit var layerSelectButton: FloatingActionButton
    private lateinit var animationProgressBar: ProgressBar
    /**
     * Wraps the progress bar; setAnimating changes the bar's visibility through this animator
     * rather than on the bar directly.
     */
    private lateinit var progressVisibilityAnimator: ScaleVisibilityAnimator
    private lateinit var mapView: WeatherMapView
    private lateinit var mapManager: BaronsMapManager

    private lateinit var conditionsViewHolder: RadarConditionsViewHolder
    private lateinit var presenter: BaronsLayerPresenter
    /**
     * Stays null when a channel id is locked. Every use is null-safe except onWeatherMapLongClick,
     * which relies on the long-click listener being registered only when this is set.
     */
    private var conditionsPresenter: WeatherConditionsPresenter? = null
    /**
     * Holds the last bottom dialog shown. Only one of the layer or settings dialogs may be visible
     * at a time.
     */
    private var pendingDialog: DialogFragment? = null
    /**
     * Set when the channel-selection or conditions screen is launched and cleared in onPause. A
     * second tap before the fragment pauses is ignored.
     */
    private var hasPendingActivityLaunch = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is never called and the settings item does not appear.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_barons_weather, container, false)
        // Each lookup casts with as? and throws IllegalStateException naming the resource entry if
        // the view is missing or has the wrong type, so a layout mismatch fails at inflation time
        // rather than later.
        animationButton = (rootView.findViewById<View>(R.id.action_button) as? FloatingActionButton
                ?: throw IllegalStateException("Unable to find view with id " +
                        rootView.resources.getResourceEntryName(R.id.action_button) + " and type FloatingActionButton")).apply {
            setSupportImageTintList(ColorStateList.valueOf(theme.color))
            setRippleColor(theme.color)
        }
        layerSelectButton = (rootView.findViewById<View>(R.id.layer_button) as? FloatingActionButton
                ?: throw IllegalStateException("Unable to find view with id " +
                        rootView.resources.getResourceEntryName(R.id.layer_button) + " and type FloatingActionButton")).apply {
            colorFilter = theme.tintFilter()
            setRippleColor(theme.color)
        }
        animationProgressBar = (rootView.findViewById<View>(R.id.animation_progress) as? ProgressBar
                ?: throw IllegalStateException("Unable to find view with id " +
                        rootView.resources.getResourceEntryName(R.id.animation_progress) + " and type ProgressBar")).apply {
            progressDrawable.colorFilter = theme.tintFilter()
        }
        progressVisibilityAnimator = ScaleVisibilityAnimator(animationProgressBar)
        mapView = rootView.findViewById<View>(R.id.radar_view) as? WeatherMapView
                ?: throw IllegalStateException("Unable to find view with id " +
                        rootView.resources.getResourceEntryName(R.id.radar_view) + " and type WeatherMapView")

        // Null on first creation. Otherwise it is the nested bundle written by onSaveInstanceState
        // under the same key.
        val mapViewState = savedInstanceState?.getBundle(SS_MAP_SAVED_STATE)
        mapView.onCreate(mapViewState)
        // The inner Google map view is looked up only after mapView.onCreate, and it is used only
        // to build the marker manager for the conditions widget.
        val gmsMapView: MapView = mapView.findViewById<View>(R.id.wm_WeatherMapView_GoogleMapView) as? MapView
                ?: throw IllegalStateException("Unable to find view with id " +
                        mapView.resources.getResourceEntryName(R.id.wm_WeatherMapView_GoogleMapView) + " and type MapView")
        @Suppress("SpellCheckingInspection") val markerManager = GoogleMapMarkerManager(gmsMapView)
        mapManager = BaronsMapManager(mapView, animationProgressBar)
        (rootView.findViewById<View>(R.id.conditions_widget) as? RadarConditionsView
                ?: throw IllegalStateException("Unable to find view with id " +
                        rootView.resources.getResourceEntryName(R.id.conditions_widget) + " and type RadarConditionsView")).let {
            conditionsViewHolder = RadarConditionsViewHolder(it, markerManager)
        }
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val args = arguments
        // Null when newInstance was called without a channel id, because the key is then never
        // written.
        val lockedChannelId = args?.getString(ARGS_LOCKED_CHANNEL_ID)

        val weatherModule = MobileLocalNews.getWeatherModule()
        val weatherManager = MobileLocalNews.getPushModule().pushManager.weatherManager
        // Only a Barons provider is accepted; any other configured provider makes the fragment
        // throw here.
        val provider = weatherModule.radarProvider as? RadarProvider.Barons
                ?: throw IllegalStateException("Unable to create Barons Radar Fragment without a Barons Radar Provider")
        val productConfig = provider.productConfig
        val preferences: RadarSettings = RadarSettings.Preferences.from(requireContext(), RadarProvider.ProviderName.BARON)
        val weatherClient = WeatherStateInteractor.Impl(weatherModule.state, weatherManager)
        presenter = BaronsLayerPresenter(productConfig, preferences, weatherClient, lockedChannelId)
        // Whether a channel is locked decides whether current conditions exist at all: unlocked
        // creates the conditions presenter and shows the widget, locked hides it and leaves
        // conditionsPresenter null.
        if (lockedChannelId == null) {
            Timber.i("enabling current conditions because we are not locking the location")
            conditionsPresenter = WeatherConditionsPresenter(ConditionsInteractor.Impl(weatherModule.discovery, weatherModule.service), weatherModule.state)
            conditionsViewHolder.isShowing = true
        } else {
            Timber.i("disabling current conditions and marker because the location is locked")
            conditionsViewHolder.isShowing = false
        }
        // Must run after isShowing is set, because setListeningToViews registers the conditions
        // and long-click listeners only when the widget is showing.
        setListeningToViews(true)
    }

    override fun onStart() {
        super.onStart()
        // Attached on every start and detached in onStop, so View callbacks only arrive between
        // the two.
        presenter.attach(this)
        conditionsPresenter?.attach(conditionsViewHolder)
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
        // The map extension is resumed after the map view, and onPause reverses that order.
        mapManager.mapExt.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val mapViewState = Bundle()
        mapView.onSaveInstanceState(mapViewState)
        outState.putBundle(SS_MAP_SAVED_STATE, mapViewState)
    }

    override fun onPause() {
        super.onPause()
        mapManager.mapExt.onPause()
        // call after mapManager
        mapView.onPause()
        // Clearing the flag here lets a new launch happen once the user comes back from the
        // launched screen.
        hasPendingActivityLaunch = false
    }

    override fun onStop() {
        super.onStop()
        presenter.detach()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Tear-down mirrors setup: map extension before map view, then listeners removed, then the
        // conditions holder released.
        mapManager.mapExt.onDestroy()
        mapView.onDestroy()
        setListeningToViews(false)
        conditionsViewHolder.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView.onLowMemory()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The result code is compared with a resource id value instead of an Activity result
        // constant, so only that exact code from the selection screen triggers a map-center
        // update.
        if (requestCode == REQUEST_CODE_CHANNEL_SELECTION && resultCode == R.id.channel_selection_activity_channel_selected) {
            Timber.i("forcing channel update because a channel was selected")
            presenter.requestMapCenterUpdate()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The settings item is added only when a context is available to load and tint the icon.
        context?.let { context ->
            val icon = ContextCompat.getDrawable(context, R.drawable.icon_menu_settings)?.apply {
                colorFilter = theme.invertibleColorFilter()
            }
            menu.add(Menu.NONE, R.id.weather_radar_settings, Menu.NONE, R.string.weather_fragment_radar_settings)
                    .setIcon(icon)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The settings item delegates to the presenter, which may respond with openMapSettings;
        // the method still returns false for it.
        return if (item.itemId == R.id.weather_radar_settings) {
            presenter.configureMap()
            false
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun setMapCenter(center: LatLng) {
        // Zoom is fixed at 7.0 for every center update. The conditions presenter receives false
        // here, whereas a long press passes true.
        mapManager.setViewport(center, 7.0f)
        conditionsPresenter?.setLocation(center, false)
    }

    override fun setPrimaryLayer(primary: BaronsLayer) {
        mapManager.primaryLayer = primary
    }

    override fun setSecondaryLayers(secondary: Set<BaronsLayer>) {
        mapManager.secondaryLayers = secondary
    }

    override fun setAnimating(isAnimating: Boolean) {
        // True shows the progress bar and a pause icon, false hides the bar and shows a play icon;
        // in both cases the map manager's flag is updated afterwards.
        when (isAnimating) {
            true -> {
                progressVisibilityAnimator.visibility = View.VISIBLE
                animationButton.setImageResource(R.drawable.icon_radar_pause)
            }
            else -> {
                progressVisibilityAnimator.visibility = View.GONE
                animationButton.setImageResource(R.drawable.icon_radar_play)
            }
        }
        mapManager.isAnimating = isAnimating
    }

    override fun setOpacity(alpha: Float) {
        mapManager.opacity = alpha
    }

    override fun setMapType(mapType: MapType) {
        mapManager.mapType = mapType
    }

    override fun openLocationSelect() {
        // The guard blocks a second channel-selection launch until onPause resets the flag.
        if (context != null && !hasPendingActivityLaunch) {
            startActivityForResult(ChannelSelectionActivity.newIntent(context!!), REQUEST_CODE_CHANNEL_SELECTION)
            hasPendingActivityLaunch = true
        }
    }

    override fun openLayerSelection(layerSelect: BaronsLayerPresenter.LayerSelectionData) {
        // Only a dialog that is still visible blocks a new request. A dismissed or never-shown
        // dialog lets a new one open.
        if (pendingDialog?.isVisible == true) {
            Timber.i("ignoring request to open layer selection while another request is already in progress")
        } else {
            val primaryLayers = layerSelect.primaryLayers.map { MapLayerPreferenceFragment.Layer(it.label, it.code) }
            // The secondaries are destructured as (selected, layer) pairs; a null list produces an
            // empty set, so the dialog shows no secondary options.
            val selectableLayers = layerSelect.secondaries?.map { (selected, layer) ->
                MapLayerPreferenceFragment.SelectableLayer(layer.label, layer.code, selected)
            }?.toSet() ?: emptySet()
            // The dialog height is set only when the fragment still has a context; otherwise the
            // builder keeps its own default.
            val builder = MapLayerPreferenceFragment.bottomDialog(layerSelect.primaryIndex, primaryLayers) {
                this@BaronsRadarFragment.context?.let {
                    heightPx = it.resources.getDimension(R.dimen.map_layer_selector_height).toInt()
                }
                this.secondaryLayers = selectableLayers
            }
            val fragment = builder.build()
            fragment.show(childFragmentManager, MAP_LAYER_PICKER_TAG)
            pendingDialog = fragment
        }
    }

    override fun openMapSettings(mapType: MapType, opacity: Float) {
        if (pendingDialog?.isVisible == true) {
            Timber.i("ignoring request to open map settings while another request is already in progress")
        } else {
            // Uses the same pendingDialog guard as the layer picker, so either dialog blocks the
            // other.
            val fragment = MapSettingsPreferenceFragment.bottomDialog(mapType, opacity).build()
            fragment.show(childFragmentManager, MAP_SETTINGS_PICKER_TAG)
            pendingDialog = fragment
        }
    }

    /**
     * Registers or clears every view and map listener together. Called with true from
     * onActivityCreated and with false from onDestroy.
     */
    private fun setListeningToViews(listening: Boolean) {
        Timber.d("Setting view listeners to enable=%s", listening)
        if (listening) {
            animationButton.setOnClickListener { presenter.toggleAnimation() }
            layerSelectButton.setOnClickListener { presenter.selectLayers() }
            if (conditionsViewHolder.isShowing) {
                conditionsViewHolder.listener = this
                mapManager.setOnLongClickListener(this)
            }
            // Only a stop reported by the map manager is forwarded, which keeps the presenter's
            // animation state in line with the map; a report of true is ignored.
            mapManager.onAnimationChangedListener = { animating ->
                if (!animating) {
                    presenter.stopAnimation()
                }
            }
        } else {
            animationButton.setOnClickListener(null)
            layerSelectButton.setOnClickListener(null)
            conditionsViewHolder.listener = null
            mapManager.setOnLongClickListener(null)
            mapManager.onAnimationChangedListener = null
        }
    }

    override fun onWeatherMapLongClick(location: LatLng) {
        // Reaching this with no conditions presenter means the long-click listener was registered
        // while conditions were disabled, which breaks the rule set in setListeningToViews.
        val presenter = conditionsPresenter
                ?: throw IllegalStateException("OnWeatherMapLongClick was listening for interactions when we didn't have a presenter configured")
        // Haptic feedback is given before the conditions lookup. The true flag marks the location
        // as chosen by a long press.
        mapView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
        presenter.setLocation(location, true)
    }

    override fun onSelectLocationClick() {
        presenter.selectLocation()
    }

    override fun onConditionsClick() {
        // Shares the launch flag with openLocationSelect, so the conditions screen and the channel
        // selection cannot both be opened before a pause.
        if (!hasPendingActivityLaunch) {
            conditionsPresenter?.openCurrentConditions()
            hasPendingActivityLaunch = true
        }
    }

    override fun onMapTypeChanged(fragment: MapSettingsPreferenceFragment, mapType: MapType) {
        presenter.setMapType(mapType)
    }

    override fun onOpacityChanged(fragment: MapSettingsPreferenceFragment, opacity: Float) {
        presenter.setOpacity(opacity)
    }

    override fun onPrimaryLayerChanged(preferenceFragment: MapLayerPreferenceFragment, selectedPrimary: MapLayerPreferenceFragment.Layer) {
        presenter.setPrimary(selectedPrimary.code)
    }

    override fun onSecondaryLayerChanged(preferenceFragment: MapLayerPreferenceFragment, selectedSecondaryLayers: Set<MapLayerPreferenceFragment.SelectableLayer>) {
        // Only the layer codes are passed on; labels and selection flags are dropped.
        presenter.setSecondaryLayers(selectedSecondaryLayers.map { it.code })
    }

    companion object {
        private const val SS_MAP_SAVED_STATE = "SS_MAP_SAVED_STATE"
        private const val REQUEST_CODE_CHANNEL_SELECTION = 1
        private const val ARGS_LOCKED_CHANNEL_ID = "ARGS_KEY_LOCKED_LOCATION"
        private const val MAP_LAYER_PICKER_TAG = "MAP_LAYER_PICKER_TAG"
        private const val MAP_SETTINGS_PICKER_TAG = "MAP_SETTINGS_PICKER_TAG"

        @JvmStatic
        fun newInstance(channelId: String? = null) = BaronsRadarFragment().apply {
            arguments = Bundle().apply {
                channelId?.let { putString(ARGS_LOCKED_CHANNEL_ID, it) }
            }
        }
    }
}
