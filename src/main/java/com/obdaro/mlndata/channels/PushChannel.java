package com.obdaro.mlndata.channels;

/**
 * A channel the push server can send to: a news topic or a weather location.
 */
public interface PushChannel {

	/** The id the push server knows the channel by. */
	String getId();

	/** The display name; may be null. */
	String getName();
}
