/*
 * Maps severity text from alert replies written in upper, lower or capitalized form; any other
 * spelling matches no constant. Declaration order is the severity order, so a new level must be
 * inserted by rank.
 */
package com.obdaro.mlndata.weather.service.data.v1;

import com.google.gson.annotations.SerializedName;

/**
 * How severe a weather alert is, least severe first, so constants compare by ordinal.
 */
public enum AlertSeverity {
	@SerializedName(value = "UNKNOWN", alternate = {"unknown", "Unknown"})
	UNKNOWN,
	@SerializedName(value = "MINOR", alternate = {"minor", "Minor"})
	MINOR,
	@SerializedName(value = "MODERATE", alternate = {"moderate", "Moderate"})
	MODERATE,
	@SerializedName(value = "SEVERE", alternate = {"severe", "Severe"})
	SEVERE,
	@SerializedName(value = "EXTREME", alternate = {"extreme", "Extreme"})
	EXTREME
}
