/*
 * Binds the unit-selector row layout. It looks up the Fahrenheit, Celsius and add-location
 * buttons, routes their clicks to the bound presenter, and restyles the two unit buttons whenever
 * the presenter calls setUnits. The selected unit gets white text, the theme-tinted background
 * and, on Lollipop and later, a 2dp elevation. The other unit gets grey text, no elevation and a
 * background faded to alpha 51 of 255. setTint stores colorized drawables in the fields, and
 * setUnits reads activeUnitBackground each time it runs.
 */
package com.obdaro.android.mln.weather.location.items

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.obdaro.android.mln.R
import com.obdaro.mlndata.weather.service.WeatherService
import com.ixrotor.android.mln.kotlin.extensions.context
import com.ixrotor.android.mln.kotlin.extensions.density
import com.ixrotor.android.mln.kotlin.extensions.findDrawable
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook
import com.ixrotor.android.mln.views.utils.AppThemeTinter

class WeatherUnitViewHolder(itemView: View) : PresentableViewHolder<WeatherUnitPresenter.View, WeatherUnitPresenter>(itemView), WeatherUnitPresenter.View, StreamTintHook.Tintable {
    private val activeColor: Int = Color.WHITE
    private val inactiveColor: Int = Color.parseColor("#B2B2B2")
    private  var activeUnitBackground: Drawable = context.findDrawable(R.drawable.draw_2dp_round_rect)
    // Faded copy of the rounded background for the unselected unit
   private val inactiveUnitBackground: Drawable =  context.findDrawable(R.drawable.draw_2dp_round_rect).mutate()
            .apply { alpha = (255f * 0.2).toInt() }
    private var locationBackground: Drawable = context.findDrawable(R.drawable.draw_2dp_round_rect)
    private val fahrenheitButton : TextView
    private val celsiusButton : TextView
    private val addLocation: TextView


    /**
     * Each lookup throws with the resource entry name if the view is missing or is not a TextView,
     * so a mismatched layout fails when the holder is built.
     */
    init {
        fahrenheitButton=
                itemView.findViewById<View>(R.id.button_fahrenheit) as? TextView ?:
                        throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.button_fahrenheit)} and type TextView")
        // IMPERIAL is shown as Fahrenheit; the click is ignored while no presenter is bound.
        fahrenheitButton.setOnClickListener { presenter?.setUnits(WeatherService.Units.IMPERIAL) }
        
        celsiusButton = itemView.findViewById<View>(R.id.button_celsius) as? TextView?:
                throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.button_celsius)} and type TextView")
        // METRIC is shown as Celsius.
        celsiusButton.setOnClickListener { presenter?.setUnits(WeatherService.Units.METRIC) }
        
        addLocation =  itemView.findViewById<View>(R.id.button_add_location) as? TextView ?:
                throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.button_add_location)} and type TextView")
        addLocation.setOnClickListener { presenter?.addLocation() }
        addLocation.setBackground(locationBackground)
    }

    override fun setTint(tint: Int) {
        // The colorized results replace the fields. A tint applied after setUnits reaches the unit
        // buttons only at the next setUnits call.
        locationBackground = AppThemeTinter.colorizeDrawable(locationBackground, tint)
        activeUnitBackground = AppThemeTinter.colorizeDrawable(activeUnitBackground, tint)
    }


    override fun setUnits(unit: WeatherService.Units) {
        val active : TextView
        val inactive : TextView
        // Both branches assign both vals. The selected button gets the formatted "selected"
        // description and the other button only its unit name, so a screen reader can announce
        // which unit is chosen.
        when (unit) {
               WeatherService.Units.IMPERIAL -> {
                   active = fahrenheitButton
                active.setContentDescription(active.context.getString(R.string.cd_weather_unit_selected_with_unit, active.context.getString(R.string.fahrenheit)))
                inactive = celsiusButton
                inactive.setContentDescription(inactive.context.getString(R.string.celsius))
            }
            WeatherService.Units.METRIC -> {
                active = celsiusButton
                active.setContentDescription(active.context.getString(R.string.cd_weather_unit_selected_with_unit, active.context.getString(R.string.celsius)))
                inactive = fahrenheitButton
                inactive.setContentDescription(inactive.context.getString(R.string.fahrenheit))
            }
        }

        active.setTextColor(activeColor)
        active.setBackground(activeUnitBackground)
        inactive.setTextColor(inactiveColor)
        // The faded background is not touched by setTint, so the inactive button keeps its
        // untinted look.
        inactive.setBackground(inactiveUnitBackground)
        // The elevation API only exists from Lollipop; older devices show the choice through color
        // and background alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // density times 2 turns 2dp into pixels; for example, a density of 3.0 gives 6px.
            active.setElevation(context.density * 2)
            inactive.setElevation(0f)
        }



    }

    class Factory : ViewHolderFactory<WeatherUnitViewHolder> {

        override fun getViewHolderType() = WeatherUnitViewHolder::class.java

        override fun createViewHolder(parent: ViewGroup): WeatherUnitViewHolder {
             // Passing the parent with attachToRoot false gives the view the parent's layout
             // params without adding it, leaving insertion to the adapter.
             val view = LayoutInflater.from(parent.context).inflate(R.layout.wsf_unit_selector, parent, false)
            return WeatherUnitViewHolder(view)

        }
    }


}
