/*
 * Carries app version and device details as an immutable value that Gson writes into the
 * registration's vpd object under snake_case keys. The fields are package-private with no getters,
 * so only serialization reads them.
 */
package com.obdaro.mlndata.push.data.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The app version and device facts sent with a push registration.
 */
public class AppVpd {

	@Expose
	@SerializedName("app_version")
	final String appVersion;
	@Expose
	@SerializedName("device")
	final String device;
	@Expose
	@SerializedName("os_sdk")
	final String osSdk;
	@Expose
	@SerializedName("os_release")
	final String osRelease;

	public AppVpd(String appVersion, String device, String osSdk, String osRelease) {
		this.appVersion = appVersion;
		this.device = device;
		this.osSdk = osSdk;
		this.osRelease = osRelease;
	}
}
