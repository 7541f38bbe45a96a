/*
 * Gson-bound pair of a sky label and its Icon from a weather reply. Either is null when the reply
 * omits it.
 */
package com.obdaro.mlndata.weather.service.data.v1;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The sky conditions ("Partly Cloudy") and their icon.
 */
public class Conditions implements Serializable {

	@Expose
	@SerializedName("label")
	String label;
	@Expose
	@SerializedName("icon")
	Icon icon;

	public String getLabel() {
		return label;
	}

	public Icon getIcon() {
		return icon;
	}
}
