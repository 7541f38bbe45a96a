/*
 * Reads all of its inputs inside defer, so they are current when the Single is subscribed. Only
 * the preferred order arrives asynchronously. If it fails, the build falls back to an empty order
 * instead of failing.
 */
package com.obdaro.mlndata.channels.managers;

import com.obdaro.mlndata.channels.ChannelManager;
import com.obdaro.mlndata.channels.topics.TopicChannel;
import com.obdaro.mlndata.channels.topics.TopicChannels;
import com.obdaro.mlndata.channels.topics.TopicOrderingService;
import com.obdaro.mlndata.channels.users.UserChannel;
import com.obdaro.mlndata.channels.utils.JsonRepo;

import java.util.Collections;
import java.util.List;

import rx.Single;

/**
 * Builds the topic manager from the topics the content offers now (the cached topics when it
 * offers none, as while offline), the user's stored choices, and the station's preferred order.
 */
public class TopicManagerBuilder {

	/** Where topics come from and where the user's choices are kept. */
	public static class Config {
		final JsonRepo<List<TopicChannel>> topicCache;
		final JsonRepo<List<UserChannel>> userTopics;
		final TopicChannels inventory;
		final TopicOrderingService ordering;

		public Config(JsonRepo<List<TopicChannel>> topicCache, JsonRepo<List<UserChannel>> userTopics,
		              TopicChannels inventory, TopicOrderingService ordering) {
			this.topicCache = topicCache;
			this.userTopics = userTopics;
			this.inventory = inventory;
			this.ordering = ordering;
		}
	}

	private TopicManagerBuilder() {
	}

	public static Single<ChannelManager<TopicChannel>> create(Config config) {
		return Single.defer(() -> {
			List<TopicChannel> topics = config.inventory.asList();
			// Only a non-empty inventory overwrites the cache, so an empty start never clears it.
			if (topics.isEmpty()) {
				topics = config.topicCache.get(Collections.<TopicChannel>emptyList());
			} else {
				config.topicCache.put(topics);
			}
			// Copied to a final local because the lambda below cannot capture a variable that is
			// reassigned.
			final List<TopicChannel> channels = topics;
			final List<UserChannel> userChannels = config.userTopics.get(Collections.<UserChannel>emptyList());
			// An order error becomes an empty list, so the topics keep their content order instead
			// of the build failing.
			return config.ordering.getPreferredOrder()
					.onErrorReturn(error -> Collections.<String>emptyList())
					.map(order -> (ChannelManager<TopicChannel>)
							new UserChannelManager<>(config.userTopics, channels, userChannels, order));
		});
	}
}
