/*
 * Records a weather widget tap using fixed "Navigation", "Weather Widget Clicked" and "User Click"
 * strings.
 */
package com.obdaro.android.mln.session.events.generic;

import org.threeten.bp.Instant;

public class WeatherWidgetClickEvent extends GenericRecordableEvent
{

	public WeatherWidgetClickEvent(final Instant timestamp)
	{
		super(timestamp, "Navigation", "Weather Widget Clicked", "User Click");
	}
}
