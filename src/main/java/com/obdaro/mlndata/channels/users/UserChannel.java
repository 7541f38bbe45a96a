/*
 * Holds one persisted subscription choice for a channel and never changes after construction. from
 * copies the id and name out of a live PushChannel, and subscribe copies all three values except
 * the flag. LIST_TYPE gives Gson the generic list type that erasure would otherwise hide, so a
 * stored list can be read back as UserChannel objects.
 */
package com.obdaro.mlndata.channels.users;

import com.obdaro.mlndata.channels.PushChannel;
import com.google.common.base.MoreObjects;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The user's choice for one channel, as persisted: its id and whether the user subscribed.
 * Immutable; {@link #subscribe(boolean)} returns a changed copy.
 */
public class UserChannel {

	/** The type of {@code List<UserChannel>}, for the JSON stores. */
	public static final Type LIST_TYPE = new TypeToken<List<UserChannel>>() {}.getType();

	/**
	 * The key that ties this choice to a PushChannel's getId.
	 */
	public final String channelId;
	public final boolean isUserSubscribed;
	/** The channel's name when the choice was made; for display only. */
	public final String channelName;

	public UserChannel(String channelId, String channelName, boolean isUserSubscribed) {
		this.channelId = channelId;
		this.channelName = channelName;
		this.isUserSubscribed = isUserSubscribed;
	}

	public static UserChannel from(PushChannel channel, boolean subscribed) {
		return new UserChannel(channel.getId(), channel.getName(), subscribed);
	}

	/**
	 * Keeps the id and name, so a choice can be flipped without the PushChannel at hand.
	 */
	public UserChannel subscribe(boolean subscribed) {
		return new UserChannel(channelId, channelName, subscribed);
	}

	@Override
	public String toString() {
		// channelName is left out of the string.
		return MoreObjects.toStringHelper(this)
				.add("channelId", channelId)
				.add("isUserSubscribed", isUserSubscribed)
				.toString();
	}
}
