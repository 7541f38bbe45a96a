/*
 * Holds one parsed entry of a JSON setting, filled through the exposed fields. MAP_TYPE uses an
 * anonymous TypeToken subclass to keep the generic map type at runtime, so the whole setting
 * parses at once into a map keyed by channel kind.
 */
package com.obdaro.mlndata.channels.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * One entry of the {@code CHANNEL_CONFIG} setting, a JSON map by channel kind ("wx" for
 * weather): whether the kind supports push, and the hosts its channels are found on.
 */
public class ChannelConfigData {

	/** The type of the whole setting, {@code Map<String, ChannelConfigData>}. */
	public static final Type MAP_TYPE = new TypeToken<Map<String, ChannelConfigData>>() {}.getType();

	/**
	 * When the JSON lacks this key it stays false, and the kind counts as not supporting push.
	 */
	@Expose
	@SerializedName("pushEnabled")
	boolean pushEnabled;
	@Expose
	@SerializedName("discoverHost")
	String discoverHost;
	@Expose
	@SerializedName("idLookupHost")
	String idLookupHost;

	public boolean isPushEnabled() {
		return pushEnabled;
	}

	/** The host searched by place and name. */
	public String getDiscoverHost() {
		return discoverHost;
	}

	/** The host channels are resolved on by id. */
	public String getIdLookupHost() {
		return idLookupHost;
	}
}
