/*
 * Gson-bound root of the daily forecast reply, holding the current location, temperature and
 * conditions plus a list of ForecastTimeSpan days. Only the list has a default; the other parts
 * are null when missing.
 */
package com.obdaro.mlndata.weather.service.data.v1;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * The weather now at one channel's place and its forecast day by day, today first.
 */
public class DailyForecastData implements Serializable {

	@Expose
	@SerializedName("location")
	Location location;
	@Expose
	@SerializedName("temperature")
	Temperature temperature;
	@Expose
	@SerializedName("conditions")
	Conditions conditions;
	@Expose
	@SerializedName("dailyForecasts")
	List<ForecastTimeSpan> dailyForecasts;

	public Location getLocation() {
		return location;
	}

	public Temperature getTemperature() {
		return temperature;
	}

	public Conditions getConditions() {
		return conditions;
	}

	/** The days of the forecast; empty, never null, when the reply has none. */
	public List<ForecastTimeSpan> getDailyForecasts() {
		// The returned list is the bound one, not a copy, so changes to it alter this object. The
		// empty default is immutable.
		return dailyForecasts == null ? Collections.<ForecastTimeSpan>emptyList() : dailyForecasts;
	}
}
