/*
 * Gson model of a reply time, holding the milliseconds and the offset exactly as parsed. Gson
 * reads both fields only when it is built to honor @Expose.
 */
package com.obdaro.mlndata.weather.service.data.v1;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A moment of a weather reply with the place's offset from UTC.
 */
public class Timestamp implements Serializable {

	@Expose
	@SerializedName("epoch")
	long epoch;
	@Expose
	@SerializedName("timezoneOffset")
	int timezoneOffset;

	/** Milliseconds since the epoch. */
	public long getEpoch() {
		// Local wall-clock milliseconds are epoch + timezoneOffset * 1000; with an offset of
		// -18000 this is five hours earlier.
		return epoch;
	}

	/** The place's offset from UTC in seconds, for example -18000. */
	public int getTimezoneOffset() {
		return timezoneOffset;
	}
}
