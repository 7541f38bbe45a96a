/*
 * Keeps a unit-selector row in step with the shared weather state. attachView shows the current
 * temperature unit at once, then again on every state emission, and setUnits writes the user's
 * choice back into that state. The view and the location adder are both held through WeakRef
 * delegates, and the factory passes its own weakly held adder to each presenter it creates.
 */
package com.obdaro.android.mln.weather.location.items

import com.obdaro.android.mln.weather.data.CurrentWeatherState
import com.obdaro.android.mln.weather.data.ObservableWeatherState
import com.obdaro.mlndata.weather.service.WeatherService
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.StreamAdapter
import rx.Subscription

class WeatherUnitPresenter(private val state: ObservableWeatherState, adder: LocationAdder?) : ListPresenter<WeatherUnitPresenter.View> {
    private var viewRef: View? by WeakRef()
    private val adderRef: LocationAdder? by WeakRef(adder)
    /**
     * The live state subscription; it is null while no view is attached.
     */
    private  var stateSub: Subscription? = null
    override fun getViewType() = View::class.java

    private fun syncState(state: CurrentWeatherState) {
        viewRef?.setUnits(state.temperatureUnit)
    }

    fun setUnits(unit: WeatherService.Units) {
        state.temperatureUnit = unit
    }

    fun addLocation() {
        adderRef?.addLocation()
    }

    override fun attachView(view: View) {
        viewRef = view
        // The view shows the current unit right away instead of waiting for the first emission.
        syncState(state)
        // Dropping any earlier subscription means a repeated attachView does not leave two
        // subscriptions updating the view.
        stateSub?.unsubscribe()
        // onBackpressureLatest keeps only the newest state if the view falls behind, and retry
        // resubscribes after an error so updates keep coming.
        stateSub = state.asObservable
                .onBackpressureLatest()
                .retry()
                .subscribe {syncState(it)}
    }

    override fun detach() {
        viewRef = null
        stateSub?.unsubscribe()
        stateSub  =  null
    }

    interface LocationAdder {
        fun addLocation()
    }

    interface View {
        fun setUnits(unit: WeatherService.Units)
    }

    class Factory(private val state: ObservableWeatherState, adder: LocationAdder) : StreamAdapter.PresenterFactory<WeatherUnitStreamData, View, WeatherUnitPresenter>{

        private val adderRef: LocationAdder? by WeakRef(adder)

        /**
         * The adder read here may already be null; the presenter's addLocation then does nothing.
         */
        override fun createPresenter(data: WeatherUnitStreamData) = WeatherUnitPresenter(state, adderRef)

        override fun canCreate(data: WeatherUnitStreamData) = true
    }


}
