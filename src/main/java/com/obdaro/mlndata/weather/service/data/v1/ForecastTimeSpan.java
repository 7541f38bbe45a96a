/*
 * Gson-bound entry of the dailyForecasts list: a timestamp, the day's conditions, and a high and a
 * low Temperature. The getters return the fields as bound, so callers must check each one for
 * null.
 */
package com.obdaro.mlndata.weather.service.data.v1;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The forecast for one span of time (a day); the high or low may be missing.
 */
public class ForecastTimeSpan implements Serializable {

	@Expose
	@SerializedName("timestamp")
	Timestamp timestamp;
	@Expose
	@SerializedName("conditions")
	Conditions conditions;
	@Expose
	@SerializedName("highTemperature")
	Temperature highTemperature;
	@Expose
	@SerializedName("lowTemperature")
	Temperature lowTemperature;

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public Conditions getConditions() {
		return conditions;
	}

	public Temperature getHighTemperature() {
		return highTemperature;
	}

	public Temperature getLowTemperature() {
		return lowTemperature;
	}
}
