/*
 * Holds the app list parsed from a login reply. getApps covers a missing apps key by returning
 * Java's shared empty list, which cannot be modified.
 */
package com.obdaro.mlndata.applist.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

/**
 * The app-list service's answer to a login: the apps the user may open.
 */
public class LoginResponse {

	@Expose
	@SerializedName("apps")
	List<AppDescription> apps;

	/** The apps of this login; empty, never null, when the answer lists none. */
	public List<AppDescription> getApps() {
		return apps == null ? Collections.<AppDescription>emptyList() : apps;
	}
}
