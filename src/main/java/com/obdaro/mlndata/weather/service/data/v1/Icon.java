/*
 * Gson-bound holder of an icon image URL inside a Conditions object; the URL is null when the
 * reply gives none.
 */
package com.obdaro.mlndata.weather.service.data.v1;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A weather condition's icon image.
 */
public class Icon implements Serializable {

	@Expose
	@SerializedName("url")
	String url;

	public String getUrl() {
		return url;
	}
}
