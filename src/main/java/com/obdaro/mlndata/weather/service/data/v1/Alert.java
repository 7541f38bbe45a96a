/*
 * Value object that Gson fills from one entry of the alerts array. Only @Expose fields are bound,
 * and the getters hand back the raw fields, except severity, which gets a default.
 */
package com.obdaro.mlndata.weather.service.data.v1;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One active weather alert (a watch or warning) for a channel's place.
 */
public class Alert implements Serializable {

	@Expose
	@SerializedName("title")
	String title;
	@Expose
	@SerializedName("description")
	String description;
	@Expose
	@SerializedName("severity")
	AlertSeverity severity;
	@Expose
	@SerializedName("issued")
	Long issued;
	@Expose
	@SerializedName("expires")
	Long expires;

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	/** The severity; {@link AlertSeverity#UNKNOWN} when the reply gives none or an unknown one. */
	public AlertSeverity getSeverity() {
		// Gson sets an enum field to null when the text matches no constant name or alternate, so
		// that case also falls back to UNKNOWN.
		return severity == null ? AlertSeverity.UNKNOWN : severity;
	}

	/** When the alert was issued, in epoch milliseconds; null when not given. */
	public Long getIssued() {
		return issued;
	}

	/** When the alert ends, in epoch milliseconds; null when it has no set end. */
	public Long getExpires() {
		return expires;
	}
}
