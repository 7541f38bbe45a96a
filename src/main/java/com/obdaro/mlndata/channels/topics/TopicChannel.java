/*
 * Holds the fields of a push topic, built from a Subcategory by from() or restored from the topic
 * cache with LIST_TYPE. The category and subcategory ids are kept only so contentUri can rebuild a
 * navigation uri. The id and name come from the push audience and the subcategory.
 */
package com.obdaro.mlndata.channels.topics;

import com.obdaro.mlndata.channels.PushChannel;
import com.obdaro.mlndata.content.Subcategory;
import com.obdaro.mlndata.content.uri.MlnNavUri;
import com.obdaro.mlndata.content.uri.MlnUri;
import com.google.common.base.MoreObjects;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * A news push topic: a subcategory with a push audience. Its id is the audience id; it keeps the
 * subcategory's place so the topic can open its stories. Persisted in the topic cache.
 */
public class TopicChannel implements PushChannel {

	/** The type of {@code List<TopicChannel>}, for the topic cache. */
	public static final Type LIST_TYPE = new TypeToken<List<TopicChannel>>() {}.getType();

	private final String id;
	private final String name;
	private final String imageUrl;
	private final String categoryId;
	private final String subcategoryId;

	public TopicChannel(String id, String name, String imageUrl, String categoryId, String subcategoryId) {
		this.id = id;
		this.name = name;
		this.imageUrl = imageUrl;
		this.categoryId = categoryId;
		this.subcategoryId = subcategoryId;
	}

	/** The topic of a subcategory that has a push audience. */
	public static TopicChannel from(Subcategory subcategory) {
		// Requires getPushInfo() to be non-null. TopicChannels calls this only after checking that
		// value and its channel id.
		return new TopicChannel(subcategory.getPushInfo().getChannelId(), subcategory.getName(),
				subcategory.getImageUrl(),
				subcategory.getParent() == null ? null : subcategory.getParent().getId(),
				subcategory.getId());
	}

	/** The push audience id. */
	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	/** The subcategory whose stories this topic sends; null when it is not known. */
	public MlnUri contentUri() {
		// Both ids are needed. A subcategory with no parent is stored with a null categoryId, so
		// it yields null here.
		return categoryId == null || subcategoryId == null ? null : new MlnNavUri(categoryId, subcategoryId);
	}

	@Override
	public String toString() {
		// imageUrl is left out of the text, while the other four fields identify the topic.
		return MoreObjects.toStringHelper(this)
				.add("id", id)
				.add("name", name)
				.add("categoryId", categoryId)
				.add("subcategoryId", subcategoryId)
				.toString();
	}
}
