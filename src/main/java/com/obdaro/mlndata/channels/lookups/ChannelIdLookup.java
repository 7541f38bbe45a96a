package com.obdaro.mlndata.channels.lookups;

import rx.Observable;

/**
 * Resolves a channel from its id.
 *
 * @param <T> the kind of channel.
 */
public interface ChannelIdLookup<T> {

	/** Emits the channel with this id, or completes empty when there is none. */
	Observable<T> lookupChannelById(String id);
}
