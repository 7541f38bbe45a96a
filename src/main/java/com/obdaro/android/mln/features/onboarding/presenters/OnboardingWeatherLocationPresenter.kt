/*
 * Drives the weather-location onboarding page: it asks for location permission, gets a device
 * location, searches for weather channels near it and reports the selection to a View. Control
 * runs permission result → location → channel search, each step started by a private get* method
 * and resumed in the matching Receiver callback. The userIntent, loading flags, selected channel
 * and the nearby channel list are shared by all callbacks and decide whether a result updates the
 * selection or finishes the page. Once complete() has set the intent to ENDING, any outstanding
 * callback ends the page through View.complete().
 */
package com.obdaro.android.mln.features.onboarding.presenters

import android.location.Location

import com.obdaro.android.mln.features.onboarding.interactor.ChannelSearchInteractor
import com.obdaro.android.mln.features.onboarding.interactor.LocationInteractor
import com.obdaro.android.mln.features.onboarding.interactor.PermissionInteractor
import com.obdaro.android.mln.features.onboarding.interactor.PermissionState
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import com.ixrotor.android.mln.kotlin.extensions.CheckedWeakRef
import com.ixrotor.android.mln.kotlin.extensions.WeakRef

import timber.log.Timber

class OnboardingWeatherLocationPresenter(
    private val channelSearch: ChannelSearchInteractor,
    private val locationLookup: LocationInteractor,
    permissionInteractor: PermissionInteractor
) : ChannelSearchInteractor.Receiver, LocationInteractor.Receiver,
    PermissionInteractor.Receiver {

    /**
     * Callbacks the presenter sends to the page; publishUpdate forwards the page's location,
     * chosen channel, alerts flag and the first nearby channel as the resolved one.
     */
    interface View {
        fun showLoading(isLoading: Boolean)
        fun disableLocationButton()
        fun enableLocationButton()
        fun complete()
        fun setSelected(channel: WeatherContentChannel?, goNext: Boolean)
        fun unableToGetLocation()
        fun publishUpdate(
            location: Location?,
            selectedChannel: WeatherContentChannel?,
            enableAlerts: Boolean,
            resolvedChannel: WeatherContentChannel?
        )
    }

    private val permissionInteractor: PermissionInteractor by CheckedWeakRef(permissionInteractor)

    /**
     * Read from the interactor on every access, so checks always see the current state, including
     * REQUESTED while a system prompt is showing.
     */
    private val permissionState: PermissionState
        get() = permissionInteractor.permissionState()

    /**
     * Every view call goes through a safe call on this property, so callbacks that arrive while no
     * view is attached change state but show nothing.
     */
    private var viewRef: View? by WeakRef(null)

    private var isUseMyLocationRequested = false
    private var isLoadingLocation = false
    private var selectedChannel: WeatherContentChannel? = null
    private var isLoadingChannels = false
    /**
     * Only complete() assigns this, setting ENDING; onChannelsFound, onLocation and
     * onPermissionResult branch on it to choose between updating the selection and finishing.
     */
    private var userIntent: UserIntent = UserIntent.IDLE
    /**
     * Replaced whole by each channel search; its first entry is the resolved channel passed to
     * publishUpdate.
     */
    private var nearbyList = emptyList<WeatherContentChannel>()

    /**
     * Replays the current selection and loading state to a new view; if the user already asked to
     * finish, completes at once unless a permission prompt is open or, with permission granted, a
     * location or channel lookup is still running.
     */
    fun attachView(view: View) {
        viewRef = view
        view.setSelected(selectedChannel, isUseMyLocationRequested)
        publishLoadingState()

        when (userIntent) {
            UserIntent.ENDING -> {

                val canWaitForResults =
                    permissionState == PermissionState.GRANTED && (isLoadingLocation || isLoadingChannels)
                if (permissionState != PermissionState.REQUESTED && !canWaitForResults) {
                    view.complete()
                }
            }
            else -> {
            }
        }
    }

    /**
     * Cancels both lookups, so their loading flags are not cleared by a callback after this.
     */
    fun detach() {
        viewRef = null
        locationLookup.cancel()
        channelSearch.cancel()
    }

    /**
     * Requests permission only when it has never been asked, and starts a lookup only when
     * granted; REQUESTED or DENIED just disables the button.
     */
    fun requestLocationPermission() {
        isUseMyLocationRequested = true
        if (permissionState == PermissionState.NONE) {
            getPermission()
        } else if (permissionState == PermissionState.GRANTED) {
            getLocation()
        }

        viewRef?.disableLocationButton()
    }

    /**
     * With permission never asked, finishing first shows the prompt and onPermissionResult
     * finishes later. With a prompt open or a granted lookup running, the loading indicator shows
     * and a later callback calls View.complete(); otherwise the view completes now.
     */
    fun complete() {
        userIntent = UserIntent.ENDING
        if (permissionState == PermissionState.NONE) {
            getPermission()
        } else {
            val canWaitForResults =
                permissionState == PermissionState.GRANTED && (isLoadingLocation || isLoadingChannels)
            if (permissionState != PermissionState.REQUESTED && !canWaitForResults) {
                viewRef?.complete()
            } else {
                publishLoadingState()
            }
        }
    }

    fun publishUpdate() {
        viewRef?.publishUpdate(location, selectedChannel, enableAlerts, nearbyList.firstOrNull())
    }

    /**
     * Takes the first channel as the resolved one, e.g. channels [A, B] selects A with alerts
     * enabled; an empty list selects null.
     */
    override fun onChannelsFound(channels: List<WeatherContentChannel>) {
        nearbyList = channels
        isLoadingChannels = false
        val resolvedChannel = channels.firstOrNull()
        Timber.d("onChannelsFound(${channels.size}) - $resolvedChannel")
        when (userIntent) {
            UserIntent.IDLE -> {
                enableAlerts = true
                viewRef?.setSelected(resolvedChannel, isUseMyLocationRequested)
                selectedChannel = resolvedChannel
            }
            UserIntent.CHOOSING -> {
                viewRef?.setSelected(resolvedChannel, isUseMyLocationRequested)
                enableAlerts = true
                selectedChannel = resolvedChannel
            }
            // When finishing, the found channel is stored in nearbyList but not made the
            // selection.
            UserIntent.ENDING -> {
                viewRef?.complete()
            }
        }
        publishLoadingState()
    }

    private var location: Location? = null
    private var enableAlerts = false

    /**
     * A found location always chains into a channel search; a null one finishes the page when
     * ending, and otherwise shows the failure and re-enables the location button.
     */
    override fun onLocation(location: Location?) {
        this.location = location
        isLoadingLocation = false
        Timber.d("onLocation - $location")
        if (location != null) {
            getChannels(location)
        } else if (userIntent == UserIntent.CHOOSING) {
            // nothing to report while the user is choosing
        } else if (userIntent == UserIntent.ENDING) {
            viewRef?.complete()
        } else {
            viewRef?.unableToGetLocation()
            viewRef?.enableLocationButton()
        }
    }

    /**
     * On grant, getLocation's GRANTED check relies on the permission state no longer reading
     * REQUESTED when this runs.
     */
    override fun onPermissionResult(granted: Boolean) {
        Timber.d("onPermissionResult($granted)")
        if (granted) {
            getLocation()
        } else {
            if (userIntent == UserIntent.ENDING) {
                viewRef?.complete()
            }
        }
        publishLoadingState()
    }

    /**
     * Precondition: permission never asked; callers check NONE first, so this throws only on a
     * repeated request.
     */
    private fun getPermission() {
        if (permissionState != PermissionState.NONE) {
            throw IllegalStateException("Attempted to request permission when a request was already made")
        }
        Timber.d("Get permission")
        permissionInteractor.requestPermission(this)
        publishLoadingState()
    }

    /**
     * Precondition: permission granted; the loading flag is set before the lookup so a complete()
     * in between waits for its result.
     */
    private fun getLocation() {
        if (permissionState != PermissionState.GRANTED) {
            throw IllegalStateException("Attempted to request location without having permission")
        }
        Timber.d("getLocation")
        isLoadingLocation = true
        publishLoadingState()
        locationLookup.getLocation(this)
    }

    private fun getChannels(location: Location) {
        Timber.d("getChannels(%s)", location)
        isLoadingChannels = true
        publishLoadingState()
        channelSearch.searchByGeo(location, this)
    }

    /**
     * The indicator reflects only the finishing intent, not the lookup flags.
     */
    private fun publishLoadingState() {
        val isFinishing = userIntent == UserIntent.ENDING
        viewRef?.showLoading(isFinishing)
    }

    private enum class UserIntent {
        IDLE,
        CHOOSING,
        ENDING
    }

}
