/*
 * Shows a WSI radar map inside a fragment and ties it to a fragment-scoped view model (readiness,
 * location, units, animation, loop progress) and an activity-scoped settings model (map type,
 * layer, overlays). onCreateView configures and inflates the map and marks the view model not
 * ready. The map's ready callback flips the flag, and the observers set up in onActivityCreated
 * then reveal the controls, publish the available layers and overlays, and apply settings streams
 * combined with the ready flag through gate. Lifecycle calls are forwarded to the map view, and
 * the fragment is registered on the map's event bus from onStart to onStop so long touches can
 * pick a location.
 */
package com.obdaro.android.mln.weather.radar.twc

import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Resources
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.distinctUntilChanged
import androidx.transition.Slide
import androidx.transition.TransitionManager
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.databinding.FragmentTwcRadarBinding
import com.obdaro.android.mln.weather.location.ChannelSelectionActivity
import com.obdaro.android.mln.weather.radar.ConditionsInteractor
import com.obdaro.android.mln.weather.radar.conditions.RadarConditionsView
import com.obdaro.android.mln.weather.radar.conditions.RadarConditionsViewHolder
import com.obdaro.android.mln.weather.radar.conditions.WeatherConditionsPresenter
import com.obdaro.android.tools.view.ScaleVisibilityAnimator
import com.obdaro.mlndata.weather.service.WeatherService
import com.google.android.gms.maps.model.LatLng
import com.ixrotor.android.mln.kotlin.extensions.lifecycle.gate
import com.weather.pangea.event.MapLongTouchEvent
import com.wsi.mapsdk.drawOverlays.WSIStylerMeta
import com.wsi.mapsdk.map.WSIMap
import com.wsi.mapsdk.map.WSIMapRasterLayerDataDisplayMode
import com.wsi.mapsdk.map.WSIMapRasterLayerTimeDisplayMode
import com.wsi.mapsdk.map.WSIMapSelectMode
import com.wsi.mapsdk.map.WSIMapView
import com.wsi.mapsdk.utils.WCameraPosition
import com.wsi.mapsdk.utils.WLatLng
import java.text.SimpleDateFormat
import java.util.Locale
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

/**
 * Acts as the conditions listener, so taps on the conditions widget open channel selection or the
 * current conditions.
 */
class TwcRadarFragment : Fragment(), RadarConditionsView.ConditionsListener {

    companion object {

        /**
         * Zoom used only when the camera is moved to a location whose fromState flag is set.
         */
        private const val DEFAULT_LOCATION_ZOOM: Double = 7.0
        private const val ARG_CHANNEL_ID = "TwcRadarFragment.ARG_CHANNEL_ID"
        private const val ARG_API_KEY = "TwcRadarFragment.ARG_API_KEY"

        /**
         * The channel id may be null, but the api key is required: onCreateView throws if it is
         * missing from the arguments.
         */
        @JvmStatic
        fun newInstance(apiKey: String, channelId: String?): TwcRadarFragment =
            TwcRadarFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_API_KEY, apiKey)
                    putString(ARG_CHANNEL_ID, channelId)
                }
            }
    }

    private val viewModel: TwcRadarViewModel by viewModels()
    /**
     * Activity-scoped, so the same settings instance is shared with other fragments of the host
     * activity and outlives this fragment's view.
     */
    private val settingsModel: TwcRadarSettingsViewModel by activityViewModels()

    private var progressVisibilityAnimator: ScaleVisibilityAnimator? = null
    private var conditionsViewHolder: RadarConditionsViewHolder? = null
    private var conditionsPresenter: WeatherConditionsPresenter? = null
    /**
     * Non-null only between onCreateView and onDestroyView; mapView and wsiMap derive from it, so
     * both are null outside that window.
     */
    private var binding: FragmentTwcRadarBinding? = null
    /**
     * Fixed US locale, so a frame time formats like "Mon 03:15 PM EST" whatever the device
     * language.
     */
    private val timeStampFormat = SimpleDateFormat("EEE hh:mm a zz", Locale.US)
    private val mapView: WSIMapView?
        get() = binding?.mapView
    private val wsiMap: WSIMap?
        get() = binding?.mapView?.wsiMap

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = inflater.context

        // The view model outlives the view, so readiness is reset before a new map exists;
        // otherwise observers could act on a map that is not ready yet.
        viewModel.setReady(false)

        val apiKey = requireArguments().getString(ARG_API_KEY) ?: error("Must specify an api key")
        // The key and the init call come before inflation because the layout contains the map
        // view.
        WSIMapView.setApiKey(context, apiKey)
        WSIMapView.initBeforeCreate(context)
        val binding = FragmentTwcRadarBinding.inflate(inflater, container, false)
        // The map view needs the saved state forwarded to its own onCreate.
        binding.mapView.onCreate(savedInstanceState)
        binding.mapView.setOnMapReadyCallback(::onMapReady)
        progressVisibilityAnimator = ScaleVisibilityAnimator(binding.controls.animationProgress)

        // The marker manager draws on the same map view, and the view holder reports clicks back
        // to this fragment.
        conditionsViewHolder = RadarConditionsViewHolder(
            binding.controls.conditionsWidget,
            TwcMapMarkerManager(binding.mapView)
        ).apply { listener = this@TwcRadarFragment }

        // Controls stay hidden until the ready observer shows them.
        binding.controls.root.visibility = View.GONE

        this.binding = binding
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel.isReady().observe(viewLifecycleOwner) { isReady ->
            Timber.i("Map reports ready = $isReady (activity = ${activity != null})")
            // The settings menu is offered only while the map reports ready.
            setHasOptionsMenu(isReady)

            // Copied to a local so the null check smart-casts for the rest of the block.
            val binding = binding
            if (isReady && binding != null) {
                binding.controls.root.visibility = View.VISIBLE
                wsiMap?.setDelegate(TwcMapDelegate(viewModel))
                conditionsViewHolder?.let { conditionViews ->
                    conditionsPresenter?.attach(conditionViews)
                }

                // Layer and overlay names are pushed to the settings model so the settings UI can
                // list them.
                binding.mapView.wsiMap.getAvailableRasterLayers().map { it.name }.apply {
                    settingsModel.setAvailableLayers(this)
                }

                binding.mapView.wsiMap.allGeoOverlays.map { it.name }.apply {
                    settingsModel.setAvailableOverlays(this)
                }
            }
        }

        viewModel.location.observe(viewLifecycleOwner) { location ->
            if (location.fromState) {
                Timber.d("Setting camera to %s", location)
                wsiMap?.moveCamera(
                    WCameraPosition.newLatLngZoom(
                        WLatLng(location.latitude, location.longitude),
                        DEFAULT_LOCATION_ZOOM
                    )
                )
            }
            // Only locations with fromState set move the camera; the presenter receives the
            // inverse of that flag.
            conditionsPresenter?.setLocation(LatLng(location.latitude, location.longitude), location.fromState.not())
        }

        viewModel.units.observe(viewLifecycleOwner) { units ->
            WSIStylerMeta.englishUnits = units == WeatherService.Units.IMPERIAL
            mapView?.let { reloadLayer(it) }
            conditionsPresenter?.refreshUnits()
        }

        viewModel.animationState
            .distinctUntilChanged()
            .observe(viewLifecycleOwner) { state ->
                Timber.d("Animation state is now $state")
                // PAUSED and PLAYING also switch the map's looping; LOADING only changes the icon
                // and leaves the map as it is.
                val iconResource = when (state) {
                    TwcRadarViewModel.AnimationState.PAUSED -> {
                        mapView?.setLooping(false)
                        R.drawable.icon_radar_play
                    }
                    TwcRadarViewModel.AnimationState.PLAYING -> {
                        mapView?.setLooping(true)
                        R.drawable.icon_radar_pause
                    }
                    TwcRadarViewModel.AnimationState.LOADING -> R.drawable.hourglass_empty_white_24
                }

                binding?.controls?.actionButton?.setImageResource(iconResource)
            }

        viewModel.isLooping()
            .distinctUntilChanged()
            .observe(viewLifecycleOwner) { isLooping ->
                if(isLooping.not()) {
                    // When looping stops, the map returns to the newest frame at or before the
                    // current time.
                    wsiMap?.setActiveRasterLayerTilesTime(System.currentTimeMillis(), WSIMapSelectMode.FLOOR)
                }
                progressVisibilityAnimator?.visibility = if (isLooping) View.VISIBLE else View.GONE
                binding?.updateLegend()
            }

        viewModel.loopProgress.observe(viewLifecycleOwner) { loopProgress ->
            binding?.let {
                // Shows "--:--" while no frame time is known.
                it.timestamp.text = loopProgress.frameMillis?.let { millis -> timeStampFormat.format(millis) } ?: "--:--"

                with(it.controls.animationProgress) {
                    // Max and secondary progress both equal the frame count, so the secondary bar
                    // is full and the primary one shows position; frame 3 of 10 fills 30%.
                    max = loopProgress.totalFrames
                    secondaryProgress = loopProgress.totalFrames
                    progress = loopProgress.frame
                }
            }
        }

        val readyFilter = viewModel.isReady()

        // Map type, layer and overlays all go through gate with the ready flag.
        readyFilter.gate(settingsModel.mapType).observe(viewLifecycleOwner) { type ->
            Timber.d("Setting map type to %s", type)
            wsiMap?.setMapType(type)
        }

        readyFilter.gate(settingsModel.layer)
            .observe(viewLifecycleOwner) { layer ->
                val wsiMap = wsiMap
                val mapView = mapView
                // Throws IllegalStateException if a layer arrives without a map.
                check(wsiMap != null && mapView != null) { "Attempting to set active layer without a configured map" }

                // The layer is switched only when the name differs; first throws if no available
                // layer has that name. After a switch, the time is reset to the latest frame.
                if (layer.name != wsiMap.activeRasterLayer?.name) {
                    Timber.i("Updating layer to ${layer.name}")
                    wsiMap.availableRasterLayers
                        .first { it.name == layer.name }
                        .also { wsiMap.setActiveRasterLayer(it, mapView) }
                    wsiMap.setActiveRasterLayerTilesTime(System.currentTimeMillis(), WSIMapSelectMode.FLOOR)
                }

                // Opacity becomes a transparency percentage truncated by toInt: opacity 0.75 gives
                // 100 * 0.25 = 25.
                Timber.i("Setting layer transparency to ${(100 * (1 - layer.opacity)).toInt()}")
                wsiMap.activeRasterLayer?.let {
                    wsiMap.setActiveRasterLayerTransparency(it, (100 * (1 - layer.opacity)).toInt())
                }

                binding?.updateLegend()
            }

        readyFilter.gate(settingsModel.overlays)
            .observe(viewLifecycleOwner) { active ->
                val mapView = mapView ?: return@observe
                val wsiMap = wsiMap ?: return@observe

                // Every overlay is set explicitly, so any overlay missing from the active set is
                // turned off.
                wsiMap.allGeoOverlays.forEach {
                    if (active.contains(it.name)) {
                        it.turnOnOverlay(mapView)
                    } else {
                        it.turnOffOverlay(mapView)
                    }
                }
            }

        // If app loading has not completed, no presenter is created and the view model gets no
        // manager, override or weather state.
        if (MobileLocalNews.isLoadingComplete()) {
            val weatherModule = MobileLocalNews.getWeatherModule()

            @Suppress("DEPRECATION") val weatherState =
                weatherModule.state
            val weatherChannelManager = MobileLocalNews.getPushModule().pushManager.weatherManager
            val themeColors = MobileLocalNews.getAppThemeTinter()

            // Action and layer buttons and the progress bar take the app theme color.
            binding?.controls?.let {
                it.actionButton.supportImageTintList = ColorStateList.valueOf(themeColors.color)
                it.actionButton.rippleColor = themeColors.color
                it.layerButton.supportImageTintList = ColorStateList.valueOf(themeColors.color)
                it.layerButton.rippleColor = themeColors.color
                it.animationProgress.progressDrawable.colorFilter = themeColors.tintFilter()
            }

            conditionsPresenter = WeatherConditionsPresenter(
                ConditionsInteractor.Impl(
                    weatherModule.discovery,
                    weatherModule.service
                ),
                weatherState
            )

            // The channel id argument is passed to the view model as an override, which may be
            // null.
            viewModel.setManager(weatherChannelManager)
            viewModel.setOverride(arguments?.getString(ARG_CHANNEL_ID))
            viewModel.setWeatherState(weatherState)
        }
        // The conditions widget is hidden while the view model reports locked.
        viewModel.isLocked().observe(viewLifecycleOwner) { locked ->
            conditionsViewHolder?.isShowing = locked.not()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The settings item is added only while a context is attached; it is always shown as an
        // action.
        context?.let { context ->
            val menuIcon = ContextCompat.getDrawable(context, R.drawable.icon_menu_settings)?.apply {
                colorFilter = MobileLocalNews.getAppThemeTinter().invertibleColorFilter()
            }

            menu.add(Menu.NONE, R.id.weather_radar_settings, Menu.NONE, R.string.weather_fragment_radar_settings)
                .setIcon(menuIcon)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
    }

    /**
     * The superclass gets the first chance; only the settings item is handled here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        super.onOptionsItemSelected(item) || when (item.itemId) {
            R.id.weather_radar_settings -> {
                TwcRadarSettingsFragment
                    .forSettings()
                    .build()
                    .show(childFragmentManager, "SETTINGS")
                true
            }
            else -> false
        }

    override fun onStart() {
        super.onStart()
        mapView?.onStart()
        // Registering on the map's event bus lets onMapLongTouch receive events; onStop undoes
        // this together with the click listeners.
        wsiMap?.eventBus?.register(this)

        binding?.controls?.actionButton?.setOnClickListener { viewModel.togglePlay() }
        binding?.controls?.layerButton?.setOnClickListener {
            TwcRadarSettingsFragment
                .forLayers()
                .build()
                .show(childFragmentManager, "LAYERS")
        }
    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView?.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView?.onSaveInstanceState((outState))
    }

    override fun onStop() {
        super.onStop()
        binding?.controls?.actionButton?.setOnClickListener(null)
        binding?.controls?.layerButton?.setOnClickListener(null)
        mapView?.onStop()
        wsiMap?.eventBus?.unregister(this)
    }

    /**
     * The presenter is detached before its view holder is destroyed, and the delegate is cleared
     * before the map view is destroyed; the binding is dropped last because mapView and wsiMap
     * read through it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        conditionsPresenter?.detach()
        conditionsPresenter = null
        conditionsViewHolder?.onDestroy()
        conditionsViewHolder = null
        wsiMap?.setDelegate(null)
        mapView?.onDestroy()
        binding = null
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView?.onLowMemory()
    }

    /**
     * Any activity result, whatever its code, reloads the weather state into the view model if
     * loading is complete, for example after channel selection.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (MobileLocalNews.isLoadingComplete()) {
            @Suppress("DEPRECATION")
            viewModel.setWeatherState(MobileLocalNews.getWeatherModule().state)
        }
    }

    /**
     * Readiness requires both a ready map and an authorized key; otherwise the call is only logged
     * and the flag stays false.
     */
    private fun onMapReady(mapView: WSIMapView) {
        if (mapView.isReady && WSIMapView.isAuthorized()) {
            Timber.w("Map view onMapReady was called")
            viewModel.setReady(true)
        } else {
            Timber.w("Ready called before ready mapView.ready = ${mapView.isReady}, authorized = ${WSIMapView.isAuthorized()} ")
        }
    }

    /**
     * Called through the map's event bus while registered: a long touch sets the view model
     * location to the touched point.
     */
    @Subscribe
    fun onMapLongTouch(event: MapLongTouchEvent) {
        event.centerLatLng.run { viewModel.setLocation(latitude, longitude) }
    }

    /**
     * Setting the current layer again reloads it; if there is no active layer, nothing happens and
     * the legend is left unchanged.
     */
    private fun reloadLayer(mapView: WSIMapView) {
        val wsiMap = mapView.wsiMap
        wsiMap.setActiveRasterLayer(wsiMap.activeRasterLayer ?: return, mapView)
        binding?.updateLegend()
    }

    /**
     * The legend name for the current time mode and units is resolved to a drawable by name; an
     * empty name or a missing resource hides the legend.
     */
    private fun FragmentTwcRadarBinding.updateLegend() {
        val resources = mapView.resources
        val context = mapView.context

        val drawable: Int? = mapView.wsiMap.activeRasterLayer
            ?.getLegendName(
                mapView.wsiMap.activeRasterLayerTimeDisplayMode,
                WSIStylerMeta.englishUnits
            )
            ?.takeIf(String::isNotEmpty)
            ?.let { resources.getIdentifier(it, "drawable", context.packageName) }

        // The transition starts before the visibility changes so that showing or hiding the legend
        // slides in from the right.
        Slide(Gravity.RIGHT).apply {
            duration = 120L
            interpolator = AccelerateDecelerateInterpolator()
            TransitionManager.beginDelayedTransition(root, this)
        }

        // getIdentifier returns 0 for an unknown name, which matches Resources.ID_NULL.
        if (drawable != null && drawable != Resources.ID_NULL) {
            legend.setImageResource(drawable)
            legend.visibility = View.VISIBLE
            legendBacking.visibility = View.VISIBLE
        } else {
            legendBacking.visibility = View.GONE
            legend.visibility = View.GONE
        }
    }

    /**
     * Each call resets the time to the latest frame, uses past time mode and a frame limit of 0,
     * and only then picks looping or static display.
     */
    private fun WSIMapView.setLooping(shouldLoop: Boolean) {
        Timber.d("Setting map looping to $shouldLoop")
        wsiMap.setActiveRasterLayerTilesTime(System.currentTimeMillis(), WSIMapSelectMode.FLOOR)
        wsiMap.activeRasterLayerTimeDisplayMode = WSIMapRasterLayerTimeDisplayMode.PAST
        wsiMap.setFrameLimitForLooping(0)
        wsiMap.setActiveRasterLayerDataDisplayMode(
            when {
                shouldLoop -> WSIMapRasterLayerDataDisplayMode.LOOPING
                else -> WSIMapRasterLayerDataDisplayMode.STATIC
            }
        )
    }

    override fun onSelectLocationClick() {
        context?.let {
            // Opens channel selection with request code 1; its result reaches onActivityResult.
            startActivityForResult(ChannelSelectionActivity.newIntent(it), 1)
        }
    }

    override fun onConditionsClick() {
        conditionsPresenter?.openCurrentConditions()
    }
}
