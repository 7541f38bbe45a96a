/*
 * Gson model of the weather API settings, holding the host and key as parsed; a key missing from
 * the setting leaves its field null.
 */
package com.obdaro.mlndata.weather.service.data.v1;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The {@code WEATHER_CONFIG_OBJECT} setting: the weather API's host and key.
 */
public class WeatherServiceConfig {

	@Expose
	@SerializedName("host")
	String host;
	@Expose
	@SerializedName("apiKey")
	String apiKey;

	/** The API host, without scheme. */
	public String getHost() {
		return host;
	}

	/**
	 * Returned exactly as configured, with no check or trimming.
	 */
	public String getApiKey() {
		return apiKey;
	}
}
