/*
 * Holds one app entry that Gson fills from the app-list JSON through the exposed fields. The
 * getters return the raw values, and any of them is null when its key is missing.
 */
package com.obdaro.mlndata.applist.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One app reachable by a tester or multi-app login, as returned by the app-list service.
 */
public class AppDescription {

	@Expose
	@SerializedName("id")
	String id;

	@Expose
	@SerializedName("name")
	String name;

	@Expose
	@SerializedName("icon_url")
	String iconUrl;

	/** The app id, for example "1350". */
	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIconUrl() {
		return iconUrl;
	}
}
