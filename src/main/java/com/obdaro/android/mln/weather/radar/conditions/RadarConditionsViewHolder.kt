/*
 * Adapts a radar conditions view and a map marker manager to the presenter's View contract. Marker
 * updates go to the marker manager, conditions go to the view, and forecast requests start an
 * activity from the view's context.
 */
package com.obdaro.android.mln.weather.radar.conditions

import android.view.View
import androidx.transition.TransitionManager
import com.obdaro.android.mln.weather.WeatherFragmentActivity
import com.google.android.gms.maps.model.LatLng
import kotlin.properties.Delegates

class RadarConditionsViewHolder(
  private val conditionsView: RadarConditionsView,
  private val mapMarkerManager: MapMarkerManager
) : WeatherConditionsPresenter.View {

  var listener: RadarConditionsView.ConditionsListener?
    get() = conditionsView.listener
    set(value) {
      conditionsView.listener = value
    }

  /**
   * The view is touched only when the value actually flips, so until the first true the view keeps
   * whatever visibility its layout gave it.
   */
  var isShowing: Boolean by Delegates.observable(false) { _, old, new ->
    if (old != new) conditionsView.visibility = if (new) View.VISIBLE else View.GONE
  }

  fun onDestroy() {
    // Routes through the listener property, so the view itself drops its listener.
    listener = null
  }

  override fun setMarker(position: LatLng?, animate: Boolean) {
    if (position != null) {
      mapMarkerManager.setMarker(position.latitude, position.longitude, animate)
    } else {
      mapMarkerManager.clearMarker(animate)
    }
  }

  override fun setConditions(conditions: WeatherConditionsPresenter.CurrentConditions?, animate: Boolean) {
    if (animate) {
      // The transition must start before binding so that the layout changes bind makes are
      // captured and animated.
      TransitionManager.beginDelayedTransition(conditionsView)
    }
    conditionsView.bindConditions(conditions)
  }

  override fun openForecast(channelId: String) {
    with(conditionsView.context) {
      startActivity(WeatherFragmentActivity.newIntent(this, WeatherFragmentActivity.Feature.FORECAST, channelId))
    }
  }

}
