/*
 * Gson-bound temperature in Fahrenheit and Celsius, either of which may be null. tempForUnit picks
 * the scale the user reads and rounds it to a whole degree.
 */
package com.obdaro.mlndata.weather.service.data.v1;

import com.obdaro.mlndata.weather.service.WeatherService;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A temperature in both scales; either may be missing.
 */
public class Temperature implements Serializable {

	@Expose
	@SerializedName("fahrenheitTemp")
	Double fahrenheitTemp;
	@Expose
	@SerializedName("celsiusTemp")
	Double celsiusTemp;

	public Double getFahrenheitTemp() {
		return fahrenheitTemp;
	}

	public Double getCelsiusTemp() {
		return celsiusTemp;
	}

	/**
	 * The temperature in {@code units}, rounded; converted from the other scale when the reply
	 * lacks this one.
	 */
	public int tempForUnit(WeatherService.Units units) {
		if (units == WeatherService.Units.METRIC) {
			// Example: with celsiusTemp null and fahrenheitTemp 50.0, (50 - 32) * 5 / 9 = 10.0,
			// which rounds to 10. Math.round rounds halves up, so 21.5 becomes 22 and -0.5 becomes
			// 0.
			return (int) Math.round(celsiusTemp != null ? celsiusTemp : (fahrenheitTemp - 32) * 5 / 9);
		}
		// IMPERIAL, and any other value that is not METRIC (null included), takes this branch.
		// Example: with only celsiusTemp 20.0, 20 * 9 / 5 + 32 = 68.0, which gives 68.
		return (int) Math.round(fahrenheitTemp != null ? fahrenheitTemp : celsiusTemp * 9 / 5 + 32);
	}
}
