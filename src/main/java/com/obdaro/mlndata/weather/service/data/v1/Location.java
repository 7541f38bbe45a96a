/*
 * Gson-bound place in a weather reply, with its id and display name. Both getters return null when
 * the reply leaves the value out.
 */
package com.obdaro.mlndata.weather.service.data.v1;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The place a weather reply is for; its id is the weather channel id.
 */
public class Location implements Serializable {

	@Expose
	@SerializedName("id")
	String id;
	@Expose
	@SerializedName("name")
	String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
