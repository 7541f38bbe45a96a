/*
 * Turns the stored weather locations into a mutable channel manager. create reads the saved list
 * and resolves each id in stored order, one at a time through concatMap. It drops ids whose lookup
 * finds nothing or fails, then gives the resolved channels, the saved list and the full id order
 * to MutableUserChannelManager.
 */
package com.obdaro.mlndata.channels.managers;

import com.obdaro.mlndata.channels.ChannelManager;
import com.obdaro.mlndata.channels.lookups.ChannelIdLookup;
import com.obdaro.mlndata.channels.users.UserChannel;
import com.obdaro.mlndata.channels.utils.JsonRepo;
import com.obdaro.mlndata.channels.weather.WeatherContentChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Single;

/**
 * Builds the weather manager: the user's saved locations, each resolved to its full channel
 * through the id lookup. A location that does not resolve now is kept in the store (as the
 * manager keeps untracked user channels) and comes back once it resolves again.
 */
public class ChannelManagerBuilder {

	/** Where the weather locations are stored and how they are resolved. */
	public static class Config {
		final JsonRepo<List<UserChannel>> userChannels;
		final ChannelIdLookup<WeatherContentChannel> lookup;

		public Config(JsonRepo<List<UserChannel>> userChannels, ChannelIdLookup<WeatherContentChannel> lookup) {
			this.userChannels = userChannels;
			this.lookup = lookup;
		}
	}

	private ChannelManagerBuilder() {
	}

	public static Single<ChannelManager.Mutable<WeatherContentChannel>> create(Config config) {
		// Deferred so the store is read and the lookups start only when the Single is subscribed.
		return Single.defer(() -> {
			// With nothing stored the list is empty, and the manager is built with no channels.
			final List<UserChannel> saved = config.userChannels.get(Collections.<UserChannel>emptyList());
			final List<String> order = new ArrayList<>(saved.size());
			for (UserChannel channel : saved) {
				order.add(channel.channelId);
			}
			return Observable.from(order)
					.concatMap(id -> config.lookup.lookupChannelById(id)
							.take(1)
							.onErrorResumeNext(Observable.<WeatherContentChannel>empty()))
					.toList()
					.map(channels -> (ChannelManager.Mutable<WeatherContentChannel>)
							new MutableUserChannelManager<>(config.userChannels, channels, saved, order))
					.toSingle();
		});
	}
}
