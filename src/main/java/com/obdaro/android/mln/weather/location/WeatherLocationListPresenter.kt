/*
 * Keeps a view's list of weather locations in step with the weather channel manager from the push
 * manager, and picks which single tutorial card the view shows. attach binds the view, chooses the
 * tutorial and fills the list; detach drops the view. The view and permission manager are held
 * through the WeakRef delegate and may read back null, so view updates are skipped and permission
 * requests are logged and abandoned. The stream router callbacks change the options, the channel
 * manager and the weather state first, then mirror the change in the view. Permission results come
 * back through onPermissionStatus.
 */
package com.obdaro.android.mln.weather.location

import com.obdaro.android.mln.application.permission.PermissionManager
import com.obdaro.android.mln.application.permission.PermissionManager.Permission
import com.obdaro.android.mln.application.permission.PermissionManager.Permission.LOCATION
import com.obdaro.android.mln.application.permission.PermissionManager.Permission.Status.GRANTED
import com.obdaro.android.mln.weather.data.CurrentWeatherState
import com.obdaro.android.mln.weather.location.items.TutorialStreamData
import com.obdaro.android.mln.weather.location.items.TutorialStreamData.INFORM_ALERTS
import com.obdaro.android.mln.weather.location.items.TutorialStreamData.REQUEST_LOCATION
import com.obdaro.android.mln.weather.location.items.WeatherLocationStreamData
import com.obdaro.android.mln.weather.location.items.WeatherLocationStreamData.Managed
import com.obdaro.android.mln.weather.location.items.WeatherLocationStreamData.Static
import com.obdaro.mlndata.channels.ChannelManager
import com.obdaro.mlndata.channels.PushManager
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.streams.adapter.StreamData
import com.ixrotor.android.mln.streams.adapter.StreamRouter
import timber.log.Timber

class WeatherLocationListPresenter(
    @Suppress("PropertyName")
    private val isWxPushEnabled: Boolean,
    private val pushManager: PushManager,
    private val weatherState: CurrentWeatherState,
    private val options: ViewOptions,
    permissionManager: PermissionManager
) : PermissionManager.OnPermissionStatusListener, StreamRouter.Acceptor, StreamRouter.Mover, StreamRouter.Remover {

    private var viewRef: View? by WeakRef<View?>(null)
    private var permissionManager: PermissionManager? by WeakRef(permissionManager)

    /**
     * A getter, so pushManager.weatherManager is read again on every access rather than cached.
     */
    private val channelManager: ChannelManager.Mutable<WeatherContentChannel> get() = pushManager.weatherManager

    fun attach(view: View) {
        viewRef = view

        // With no permission manager the status counts as DENIED, so the location tutorial can
        // still be offered.
        val permissionStatus = permissionManager
            ?.getPermissionStatus(Permission.LOCATION)
            ?: Permission.Status.DENIED
        // The location tutorial takes priority. For example, with shouldShowLocation true, status
        // GRANTED, isWxPushEnabled true and shouldShowAlert true, this test fails and
        // INFORM_ALERTS is shown.
        if (options.shouldShowLocation &&
            (permissionStatus == Permission.Status.UNASKED || permissionStatus == Permission.Status.DENIED)
        ) {
            view.setTutorial(REQUEST_LOCATION)
        } else if (isWxPushEnabled && options.shouldShowAlert) {
            view.setTutorial(INFORM_ALERTS)
        } else {
            view.setTutorial(null)
        }

        // One Managed item per subscription, in the order allSubscriptions returns them.
        view.setWeatherLocations(
            channelManager.allSubscriptions.map { subscription: ChannelManager.UserSubscription<WeatherContentChannel> ->
                Managed(subscription.channel.id, isWxPushEnabled)
            }
        )
    }

    fun detach() {
        viewRef = null
    }

    fun addChannel(channel: WeatherContentChannel) {

        // Built before the branch so the same item is added and then focused.
        val data = Managed(channel.id, isWxPushEnabled)

        // A channel that is already tracked is not added again; it is only activated and focused
        // below. Push is enabled for a new channel only when the global, weather and channel flags
        // are all true.
        if (!channelManager.isTrackingChannel(channel.id)) {
            @Suppress("UNCHECKED_CAST")
            channelManager.addChannel(
                channel,
                pushManager.isPushEnabled and isWxPushEnabled and channel.isPushEnabled
            )
            weatherState.setChannelToActive(channel)
            viewRef?.addLocation(data)
        }

        // Runs for both new and tracked channels, so the chosen location always ends active and
        // focused.
        weatherState.setChannelToActive(channel)
        viewRef?.focusLocation(data)
    }

    @Suppress("UNCHECKED_CAST")
    override fun removeData(data: StreamData) {
        when {
            data === REQUEST_LOCATION -> {
                options.shouldShowLocation = false
                viewRef?.setTutorial(null)
            }
            data === INFORM_ALERTS -> {
                options.shouldShowAlert = false
                viewRef?.setTutorial(null)
            }
            // error throws IllegalStateException. StreamData of any other type matches no branch
            // and is ignored.
            data is Static -> error("The Nearby location should never be removed")
            data is Managed -> {

                channelManager.removeChannel(data.channelId)
                viewRef?.removeLocation(data)

                // If we just removed the active channel, activate nearby
                if (weatherState.userActivatedChannelId.orNull() == data.channelId) {
                    weatherState.activateResolvedLocationChannel()
                }
            }
        }
    }


    override fun moveData(source: StreamData, target: StreamData) {
        // Both casts throw ClassCastException unless source and target are Managed.
        source as Managed
        target as Managed

        // An untracked source fails here with IllegalArgumentException, while an untracked target
        // gives index -1 and fails the check with IllegalStateException.
        require(channelManager.isTrackingChannel(source.channelId)) { "Channel ${source.channelId} is not being tracked in $channelManager" }

        val newPosition = channelManager.indexOf(target.channelId)
        check(newPosition > -1) { "Channel ${target.channelId} is not being tracked in $channelManager" }

        // The manager is reordered before the view, so the view follows the stored order.
        channelManager.moveChannel(source.channelId, newPosition)

        viewRef?.moveLocations(source, target)
    }


    override fun acceptData(data: StreamData) {

        // Read once into a local so the null check smart-casts for the rest of the method.
        val permissionManager = permissionManager
        if (permissionManager == null) {
            Timber.w(Throwable(), "Attempting to request permission after context was cleaned up")
            return
        }
        when (data) {
            REQUEST_LOCATION -> {
                // Avoids a second request while one from this listener is still pending.
                if (permissionManager.isRequesting(this).not()) {
                    permissionManager.requestPermission(LOCATION, this)
                }
            }
            INFORM_ALERTS -> {
                // Accepting the alert tutorial just hides it, the same as dismissing it.
                options.shouldShowAlert = false
                viewRef?.setTutorial(null)
            }
            else -> throw IllegalArgumentException("Unable to accept anything other than TutorialStreamData")
        }
    }

    override fun dismissData(data: StreamData) {
        when (data) {
            REQUEST_LOCATION -> {
                // The flag test skips the view update when the tutorial was already dismissed.
                if (options.shouldShowLocation) {
                    options.shouldShowLocation = false
                    viewRef?.setTutorial(null)
                }
            }
            INFORM_ALERTS -> {
                if (options.shouldShowAlert) {
                    options.shouldShowAlert = false
                    viewRef?.setTutorial(null)
                }
            }
            else -> throw IllegalArgumentException("Unable to dismiss anything other than TutorialStreamData")
        }
    }

    override fun onPermissionStatus(permission: Permission, status: Permission.Status) {
        // Any other permission throws IllegalArgumentException.
        require(permission === LOCATION) { "Permission status was updated for an unknown permission type $permission" }

        // The location tutorial is turned off whatever the status, so attach will not offer it
        // again even after a denial.
        options.shouldShowLocation = false
        viewRef?.setTutorial(null)

        // Only a grant makes the view resolve the current location.
        if (status == GRANTED) {
            viewRef?.updateResolvedLocation()
        }
    }

    interface View {

        fun setWeatherLocations(locations: List<WeatherLocationStreamData>)

        fun addLocation(location: WeatherLocationStreamData)

        fun removeLocation(victim: WeatherLocationStreamData)

        fun moveLocations(source: WeatherLocationStreamData, onto: WeatherLocationStreamData)

        fun setTutorial(tutorial: TutorialStreamData?)

        fun updateResolvedLocation()

        fun focusLocation(data: WeatherLocationStreamData)
    }

    /**
     * attach reads both flags, and the callbacks above only ever set them to false.
     */
    interface ViewOptions {

        var shouldShowLocation: Boolean

        var shouldShowAlert: Boolean
    }
}
