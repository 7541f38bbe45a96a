/*
 * Gson-bound root of the current-conditions reply, made of Location, Timestamp, Conditions and
 * Temperature objects. Any part the reply omits stays null, and the getters return the fields as
 * bound.
 */
package com.obdaro.mlndata.weather.service.data.v1;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The weather now at one channel's place.
 */
public class CurrentCondition implements Serializable {

	@Expose
	@SerializedName("location")
	Location location;
	@Expose
	@SerializedName("timestamp")
	Timestamp timestamp;
	@Expose
	@SerializedName("conditions")
	Conditions conditions;
	@Expose
	@SerializedName("temperature")
	Temperature temperature;

	public Location getLocation() {
		return location;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public Conditions getConditions() {
		return conditions;
	}

	public Temperature getTemperature() {
		return temperature;
	}
}
