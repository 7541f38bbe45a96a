/*
 * Presents one weather location row. It loads alert conditions for the location's channel through
 * the interactor and listens to the shared weather state while a view is attached. It pushes
 * selection, channel info, conditions, temperature and push state to the view. The conditions
 * request starts in the constructor and its result is cached, so a view attached later still gets
 * it. When a state update resolves to a different channel, the cached conditions are cleared and
 * fetched again. The push state shown combines the per-location state from the channel manager
 * with the main switch passed to refreshPushState.
 */
package com.obdaro.android.mln.weather.location.items

import com.obdaro.android.mln.weather.data.CurrentWeatherState
import com.obdaro.android.mln.weather.data.ObservableWeatherState
import com.obdaro.android.mln.weather.location.WeatherAlertConditionsInteractor
import com.obdaro.mlndata.channels.ChannelManager
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import com.obdaro.mlndata.weather.service.WeatherService
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.StreamAdapter
import rx.Subscription

class WeatherLocationPresenter(
        private val data: WeatherLocationStreamData,
        private val state: ObservableWeatherState,
        private val manager: ChannelManager<WeatherContentChannel>,
        private val conditionInteractor: WeatherAlertConditionsInteractor)
    : ListPresenter<WeatherLocationPresenter.View>, WeatherAlertConditionsInteractor.OnAlertConditions {

    interface View {

        fun setLocationInfo(channelName: String?, channelId: String, type: WeatherLocationStreamData.Type)

        fun setSelected(isSelected: Boolean, isNewSelection: Boolean)

        fun setConditions(updateTime: Long, description: String, iconUrl: String, alert: String?)

        fun setTemperature(temperature: Int)

        fun clearConditions(error: String?)

        fun setPushState(state: WeatherLocationStreamData.PushState)

        fun checkPushEnabled()

        fun setChannelSubscribed(channelId: String, isSubscribed: Boolean)
    }

    class Factory(private val state: ObservableWeatherState,
                  private val manager: ChannelManager<WeatherContentChannel>,
                  private val service: WeatherService) : StreamAdapter.PresenterFactory<WeatherLocationStreamData, View, WeatherLocationPresenter> {

        /**
         * Accepts every location item, and each presenter gets its own conditions interactor built
         * on the shared service.
         */
        override fun canCreate(data: WeatherLocationStreamData): Boolean {
            return true
        }

        override fun createPresenter(data: WeatherLocationStreamData): WeatherLocationPresenter {
            val conditionInteractor = WeatherAlertConditionsInteractor.Impl(service)
            return WeatherLocationPresenter(data, state, manager, conditionInteractor)
        }

    }

    private var isMainPushEnabled = false
    /**
     * Last channel id seen. syncWeatherState compares newly resolved channel ids against it to
     * detect a location change.
     */
    private var channelId = data.getChannel(state, manager).id
    private var viewRef: View? by WeakRef(null)
    /**
     * Latest interactor result. Null means not loaded yet, or cleared after a channel change; the
     * view then shows cleared conditions with no error.
     */
    private var conditions: WeatherAlertConditionsInteractor.AlertConditions? = null
    private var stateUpdateSub: Subscription? = null

    /**
     * Starts the request before any view exists, and onAlertConditions caches the result until
     * attachView.
     */
    init {
        refreshConditionData()
    }

    fun setAsSelectedLocation() {
        data.setSelected(state, manager)
        viewRef?.setSelected(true, true)
    }

    fun refreshConditionData() {
        conditionInteractor.requestAlertConditions(data.getChannel(state, manager).id, this)
    }

    fun setPushEnabled(enabled: Boolean) {
        // Only managed locations carry a channelId to subscribe. Other kinds just resync the push
        // state.
        if (data is WeatherLocationStreamData.Managed) {
            viewRef?.setChannelSubscribed(data.channelId, enabled)
        }
        syncPushState()
    }

    fun checkPushEnabled() {
        viewRef?.checkPushEnabled()
    }

    fun refreshPushState(isMainEnabled: Boolean) {
        // Stored even for unmanaged items, so the value is current when attachView later calls
        // syncPushState.
        isMainPushEnabled = isMainEnabled
        if (data.isManaged(manager)) {
            syncPushState()
        }
    }

    override fun attachView(view: View) {
        viewRef = view
        // Push state, cached conditions and current weather are sent first, so the view is filled
        // at once rather than waiting for the next state emission.
        syncPushState()
        syncConditions(view, conditions)
        syncWeatherState(state)
        // Any earlier subscription is dropped so that a second attach does not leave two running.
        // onBackpressureLatest keeps only the newest state when updates outpace the handler, and
        // retry resubscribes after an error.
        stateUpdateSub?.unsubscribe()
        stateUpdateSub = state.asObservable
                .onBackpressureLatest()
                .retry()
                .subscribe(this::syncWeatherState)
    }

    override fun detach() {
        viewRef = null
        stateUpdateSub?.unsubscribe()
        stateUpdateSub = null
    }

    override fun getViewType(): Class<View> {
        return View::class.java
    }

    /**
     * This may arrive while detached. The result is cached and shown only when a view is attached.
     */
    override fun onAlertConditions(alertConditions: WeatherAlertConditionsInteractor.AlertConditions?) {
        conditions = alertConditions
        viewRef?.let {
            syncConditions(it, conditions)
        }
    }

    private fun syncConditions(view: View, conditions: WeatherAlertConditionsInteractor.AlertConditions?) {
        // Null clears with no message, and ServiceError clears with its message. A Result sets the
        // conditions and then the temperature in the state's current unit. Any other subtype is
        // ignored.
        if (conditions == null) {
            view.clearConditions(null)
        } else if (conditions is WeatherAlertConditionsInteractor.AlertConditions.ServiceError) {
            view.clearConditions(conditions.message)
        } else if (conditions is WeatherAlertConditionsInteractor.AlertConditions.Result) {
            conditions.apply {
                view.setConditions(updateTime,
                        description,
                        icon,
                        alertTitle
                )
                view.setTemperature(conditions.getTemp(state.temperatureUnit))
            }
        }
    }

    private fun syncWeatherState(state: CurrentWeatherState) {
        viewRef?.setSelected(data.isSelected(state), false)
        // An IllegalStateException from getChannel is treated as no channel. Selection is still
        // updated, but channel info is left unchanged.
        val channel = try {
            data.getChannel(state, manager)
        } catch (isE: IllegalStateException) {
            null
        }
        channel?.also { ch ->
            if (ch.id != channelId) {
                channelId = ch.id
                conditions = null;
                viewRef?.let {
                    syncConditions(it, conditions)
                }
                refreshConditionData()
            }
            viewRef?.setLocationInfo(ch.name, ch.id, data.getChannelType(state))
        }
        // Only a cached Result has a temperature. It is converted again here, so a unit change in
        // the state updates the row without a refetch.
        val conditions = conditions as? WeatherAlertConditionsInteractor.AlertConditions.Result
        conditions?.let {
            viewRef?.setTemperature(it.getTemp(state.temperatureUnit))
        }
    }

    private fun syncPushState() {
        var state = data.getPushState(manager)
        // Example: the location reports ON but the main switch is off, so the view shows OFF.
        // Other states pass through unchanged.
        if (state == WeatherLocationStreamData.PushState.ON && !isMainPushEnabled) {
            state = WeatherLocationStreamData.PushState.OFF
        }
        viewRef?.setPushState(state)
    }

}
