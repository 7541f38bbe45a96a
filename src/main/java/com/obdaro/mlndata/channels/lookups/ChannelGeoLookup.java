package com.obdaro.mlndata.channels.lookups;

import rx.Observable;

/**
 * Finds the channels near a place.
 *
 * @param <T> the kind of channel.
 */
public interface ChannelGeoLookup<T> {

	/** Emits the channels near the point, nearest first. */
	Observable<T> lookupChannelByGeo(double latitude, double longitude);
}
