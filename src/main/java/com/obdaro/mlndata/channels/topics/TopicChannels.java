/*
 * Indexes the current content's push topics by audience id in a LinkedHashMap, which keeps the
 * order in which each id was first seen. fromContent walks every category's subcategories once.
 * The map then answers membership checks, ordered lists and id lookups.
 */
package com.obdaro.mlndata.channels.topics;

import com.obdaro.mlndata.channels.lookups.ChannelIdLookup;
import com.obdaro.mlndata.content.Category;
import com.obdaro.mlndata.content.ContentRetriever;
import com.obdaro.mlndata.content.Subcategory;
import com.google.common.collect.ImmutableList;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

/**
 * The push topics the content offers now: one per subcategory with a push audience, in content
 * order; the first subcategory of an audience names the topic.
 */
public class TopicChannels implements Iterable<TopicChannel>, ChannelIdLookup<TopicChannel> {

	private final Map<String, TopicChannel> channels;

	TopicChannels(Map<String, TopicChannel> channels) {
		this.channels = channels;
	}

	public static TopicChannels fromContent(ContentRetriever content) {
		final Map<String, TopicChannel> channels = new LinkedHashMap<>();
		final List<Category> categories = content.getCategories();
		// Null categories give an empty set of topics, not an error.
		if (categories != null) {
			for (Category category : categories) {
				for (Subcategory subcategory : category.getSubcategories()) {
					// Subcategories without push info or an audience id are skipped, and so is a
					// repeated id. If two subcategories share audience X, the first one defines
					// the topic.
					if (subcategory.getPushInfo() != null && subcategory.getPushInfo().getChannelId() != null
							&& !channels.containsKey(subcategory.getPushInfo().getChannelId())) {
						final TopicChannel channel = TopicChannel.from(subcategory);
						channels.put(channel.getId(), channel);
					}
				}
			}
		}
		return new TopicChannels(channels);
	}

	/** Whether the content still offers a topic with this channel's id. */
	public boolean contains(TopicChannel channel) {
		// Matches by id only, so a cached topic with a different name or place still counts as
		// offered.
		return channel != null && channels.containsKey(channel.getId());
	}

	/** The topics in content order. */
	public List<TopicChannel> asList() {
		return ImmutableList.copyOf(channels.values());
	}

	@Override
	public Iterator<TopicChannel> iterator() {
		return asList().iterator();
	}

	@Override
	public Observable<TopicChannel> lookupChannelById(String id) {
		final TopicChannel channel = channels.get(id);
		return channel == null ? Observable.<TopicChannel>empty() : Observable.just(channel);
	}
}
