/*
 * Keeps one default Gson shared by all channel persistence; the private constructor leaves only
 * the static accessor in use.
 */
package com.obdaro.mlndata.channels.utils;

import com.google.gson.Gson;

/**
 * Helpers shared by the channel managers and their stores.
 */
public final class ChannelUtils {

	/** Writes every field, so the channel records and push state need no {@code @Expose}. */
	private static final Gson GSON = new Gson();

	private ChannelUtils() {
	}

	/** The Gson the channel and push-state repos persist with. */
	public static Gson gson() {
		return GSON;
	}
}
