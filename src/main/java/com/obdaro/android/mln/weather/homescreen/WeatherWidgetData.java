/*
 * Holds a weather tile's display values and is never changed after construction. The outer class
 * keeps the place, the units, the current Conditions and the Forecast list, and both nested
 * classes are plain public-field value types. Temperatures are bare ints in the units recorded
 * here, so whoever shows them takes the unit symbol from getUnits.
 */
package com.obdaro.android.mln.weather.homescreen;

import com.obdaro.mlndata.weather.service.WeatherService;
import com.google.common.base.Optional;

import java.util.List;

/**
 * What a weather tile shows, already converted to one temperature unit: the place, the current
 * conditions and the day-by-day forecast.
 */
public class WeatherWidgetData
{
	private final String location;
	private final WeatherService.Units units;
	private final Conditions conditions;
	private final List<Forecast> forecasts;

	public WeatherWidgetData(String location, WeatherService.Units units, Conditions conditions,
		List<Forecast> forecasts)
	{
		this.location = location;
		this.units = units;
		this.conditions = conditions;
		this.forecasts = forecasts;
	}

	public String getLocation()
	{
		return location;
	}

	public WeatherService.Units getUnits()
	{
		return units;
	}

	public Conditions getConditions()
	{
		return conditions;
	}

	public List<Forecast> getForecasts()
	{
		return forecasts;
	}

	/** The weather now, with today's high and low when the forecast gives them. */
	public static class Conditions
	{
		public final String iconUrl;
		public final String condition;
		public final int temperature;
		/**
		 * High and low are Optional.absent() when the forecast lacks them; check isPresent first,
		 * because Guava's get throws on an absent value.
		 */
		public final Optional<Integer> high;
		public final Optional<Integer> low;

		public Conditions(String iconUrl, String condition, int temperature, Optional<Integer> high,
			Optional<Integer> low)
		{
			this.iconUrl = iconUrl;
			this.condition = condition;
			this.temperature = temperature;
			this.high = high;
			this.low = low;
		}
	}

	/** One day of the forecast: its short day name ("MON"), temperature and icon. */
	public static class Forecast
	{
		/**
		 * The day name is display text, kept as given.
		 */
		public final String dayOfWeek;
		public final int temperature;
		public final String iconUrl;

		public Forecast(String dayOfWeek, int temperature, String iconUrl)
		{
			this.dayOfWeek = dayOfWeek;
			this.temperature = temperature;
			this.iconUrl = iconUrl;
		}
	}
}
