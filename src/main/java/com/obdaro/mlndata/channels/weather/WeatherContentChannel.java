/*
 * Immutable weather-channel value that Gson fills through the @SerializedName keys and that can
 * also be Java-serialized. Identity rests on the id alone. equals and hashCode both treat a null
 * id as a value, so two channels with null ids are equal and hash to 0. Name, push flag, feed and
 * coordinates play no part in equality or hashing, so sets and maps keep only one channel per id.
 */
package com.obdaro.mlndata.channels.weather;

import com.obdaro.mlndata.channels.PushChannel;
import com.google.common.base.MoreObjects;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A weather location: its forecast id, name, place, and the feed of its weather-alert articles
 * when it supports alert push. Two channels are equal when their ids are.
 */
public class WeatherContentChannel implements PushChannel, Serializable {

	private static final long serialVersionUID = 1L;

	@Expose
	@SerializedName("id")
	private final String id;
	@Expose
	@SerializedName("name")
	private final String name;
	@Expose
	@SerializedName("pushEnabled")
	private final boolean pushEnabled;
	@Expose
	@SerializedName("feed")
	private final String feed;
	@Expose
	@SerializedName("latitude")
	private final double latitude;
	@Expose
	@SerializedName("longitude")
	private final double longitude;

	public WeatherContentChannel(String id, String name, boolean isPushEnabled, String feed,
	                             double latitude, double longitude) {
		this.id = id;
		this.name = name;
		this.pushEnabled = isPushEnabled;
		this.feed = feed;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	/** Whether the channel supports weather-alert push. */
	public boolean isPushEnabled() {
		return pushEnabled;
	}

	/** The feed path of this channel's weather-alert articles; null when it has none. */
	public String getChannelFeed() {
		return feed;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// instanceof also rejects null. It accepts subclasses, which then compare by id too.
		if (!(o instanceof WeatherContentChannel)) {
			return false;
		}
		final String otherId = ((WeatherContentChannel) o).id;
		return id == null ? otherId == null : id.equals(otherId);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public String toString() {
		// The feed and coordinates are left out of the string.
		return MoreObjects.toStringHelper(this)
				.add("id", id)
				.add("name", name)
				.add("pushEnabled", pushEnabled)
				.toString();
	}
}
