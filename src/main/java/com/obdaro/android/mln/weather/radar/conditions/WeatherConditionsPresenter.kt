/*
 * Tracks a lookup of radar conditions through the states Idle, LookingUpConditions and
 * ConditionsFound, and pushes each change to a weakly held view. setLocation either cancels the
 * interactor or starts a lookup on it. The interactor reports back through onConditions, which
 * builds a found state only while a lookup is pending. attach replays the stored state to a new
 * view without animation. Temperatures are picked by unit only at display time, so refreshUnits
 * can rebind without a new lookup.
 */
package com.obdaro.android.mln.weather.radar.conditions

import com.obdaro.android.mln.weather.data.CurrentWeatherState
import com.obdaro.android.mln.weather.radar.ConditionsInteractor
import com.obdaro.mlndata.weather.service.WeatherService
import com.obdaro.mlndata.weather.service.data.v1.CurrentCondition
import com.google.android.gms.maps.model.LatLng
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import timber.log.Timber

class WeatherConditionsPresenter(val interactor: ConditionsInteractor,
                                 val weatherState: CurrentWeatherState)
  : ConditionsInteractor.OnConditions {

  /**
   * Held weakly, and every view call is null-safe, so while detached only viewState keeps
   * changing.
   */
  private var viewRef: View? by WeakRef()
  private var viewState: State = State.Idle

  fun attach(view: View) {
    viewRef = view
    // Only ConditionsFound carries displayable conditions; the other states bind null.
    val currentConditions = viewState.let { (it as? State.ConditionsFound)?.toCurrentConditions() }

    view.run {
      setMarker(viewState.markerLocation, animate = false)
      setConditions(currentConditions, animate = false)
    }
  }

  fun detach() {
    viewRef = null
  }

  fun refreshUnits() {
    (viewState as? State.ConditionsFound)?.let { state ->
      viewRef?.setConditions(state.toCurrentConditions(), animate = false)
    }
  }

  fun setLocation(location: LatLng?, fromUser: Boolean) {
    if (location == null) {
      changeState(State.Idle, animate = fromUser)
      interactor.cancel()
    } else {
      changeState(State.LookingUpConditions(location), animate = fromUser)
      // The result arrives later in onConditions, with this presenter as the callback.
      interactor.getConditionsForLocation(location.latitude, location.longitude, this)
    }
  }

  fun openCurrentConditions() {
    (viewState as? State.ConditionsFound)?.let { state ->
      viewRef?.openForecast(state.channelId)
    }
  }

  override fun onConditions(conditionsData: CurrentCondition?) {
    val newState = when {
      // A null result drops to Idle from any state, which clears both the marker and the
      // conditions.
      conditionsData == null -> State.Idle
      // A result that arrives when no lookup is pending keeps the current state, which changeState
      // then ignores as unchanged.
      viewState !is State.LookingUpConditions -> viewState
      else -> {
        // The found state keeps the location the user asked for, not one taken from the response.
        val curLocation = (viewState as State.LookingUpConditions).location
        State.ConditionsFound(
          curLocation,
          conditionsData.location.name,
          conditionsData.location.id,
          conditionsData.conditions.icon.url,
          conditionsData.temperature.fahrenheitTemp.toInt(),
          conditionsData.temperature.celsiusTemp.toInt()
        )
      }
    }

    changeState(newState, animate = true)
  }

  private fun changeState(newState: State, animate: Boolean) {
    // States are compared by data-class equality, so the same location twice issues no view calls
    // or redundant redraws.
    if (newState == viewState) {
      // no change
      Timber.v("Ignoring change state with same state")
      return
    }

    when (newState) {
      is State.Idle -> {
        viewRef?.setMarker(null, animate)
        viewRef?.setConditions(null, animate)
      }
      is State.LookingUpConditions -> viewRef?.setMarker(newState.location, animate)
      is State.ConditionsFound -> viewRef?.setConditions(newState.toCurrentConditions(), animate)
    }

    viewState = newState
  }

  private fun State.ConditionsFound.toCurrentConditions(): CurrentConditions =
    CurrentConditions(
      locationName,
      iconUrl,
      temperature = when (weatherState.temperatureUnit) {
        // An unset unit falls back to the imperial temperature.
        null, WeatherService.Units.IMPERIAL -> imperialTemp
        WeatherService.Units.METRIC -> metricTemp
      }
    )

  sealed class State {
    object Idle : State()
    data class LookingUpConditions(val location: LatLng) : State()
    data class ConditionsFound(
      val location: LatLng,
      val locationName: String,
      val channelId: String,
      val iconUrl: String,
      val imperialTemp: Int,
      val metricTemp: Int
    ) : State()

    // Gives the marker position for attach to replay: the location for both lookup states, and
    // null for Idle.
    val markerLocation: LatLng?
      get() = when (this) {
        is LookingUpConditions -> location
        is ConditionsFound -> location
        else -> null
      }
  }

  interface View {
    fun setMarker(position: LatLng?, animate: Boolean)
    fun setConditions(conditions: CurrentConditions?, animate: Boolean)
    fun openForecast(channelId: String)
  }

  data class CurrentConditions(
    val name: String,
    val iconUrl: String,
    val temperature: Int
  )
}
