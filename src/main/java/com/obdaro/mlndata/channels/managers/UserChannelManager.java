/*
 * Tracks the configured channels and the user's subscription records for them, keeping one display
 * order that puts the preferred order first. setSubscribed changes a record, then
 * syncConfigChanges writes all records to the JsonRepo in display order, clears the cached
 * subscription list and calls the listener. channelMap, userChannelMap and ordering are
 * package-visible and shared by these methods; ordering only ever holds ids present in channelMap.
 */
package com.obdaro.mlndata.channels.managers;

import com.obdaro.mlndata.channels.ChannelManager;
import com.obdaro.mlndata.channels.PushChannel;
import com.obdaro.mlndata.channels.users.UserChannel;
import com.obdaro.mlndata.channels.utils.JsonRepo;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A subscription manager for User channel objects
 */
public class UserChannelManager<T extends PushChannel> implements ChannelManager<T> {
	/**
	 * Persistent store that receives the full list of user records after each change.
	 */
	private final JsonRepo<List<UserChannel>> channelStore;
	final Map<String, T> channelMap;
	final Map<String, UserChannel> userChannelMap;
	final List<String> ordering;
	/**
	 * Built lazily by getAllSubscriptions and cleared by syncConfigChanges.
	 */
	private List<UserSubscription<T>> cacheSubscriptionList = null;
	/**
	 * Held weakly, so the manager does not keep the listener alive; once collected, changes
	 * produce no callback.
	 */
	private WeakReference<OnSubscriptionChangedListener> listenerRef =
			new WeakReference<OnSubscriptionChangedListener>(null);
	/**
	 * Construct this manager
	 *
	 * @param channelStore   The store the user channels are saved to.
	 * @param channels       The array of channels.
	 * @param userChannels   The array of user channels.
	 * @param preferredOrder The order that the user would like the channels in. <em>note:</em> this list below <b>is
	 *                       not exhaustive</b> but will be fully reconciled.
	 */
	public UserChannelManager(JsonRepo<List<UserChannel>> channelStore, final List<T>
			channels,
			List<UserChannel> userChannels,
			List<String> preferredOrder) {
		this.channelStore = channelStore;
		// Keeps configured ids in input order with duplicates dropped, while channelMap keeps the
		// last channel given for a repeated id.
		final LinkedHashSet<String> configuredChannelIds = new LinkedHashSet<>();
		channelMap = new HashMap<>(channels.size());
		for (T channel : channels) {
			channelMap.put(channel.getId(), channel);
			configuredChannelIds.add(channel.getId());
		}
		userChannelMap = new HashMap<>(userChannels.size());
		for (UserChannel channel : userChannels) {
			userChannelMap.put(channel.channelId, channel);
		}
		final Set<String> preferredIds = preferredOrder == null ? new LinkedHashSet<String>() : new
				LinkedHashSet<>(preferredOrder);
		ordering = new ArrayList<>(configuredChannelIds.size());
		//take the preferred ordering first, then add in the others (matching original order).
		ordering.addAll(Sets.intersection(preferredIds, configuredChannelIds));
		ordering.addAll(Sets.difference(configuredChannelIds, preferredIds));

	}

	@Override
	public void setListener(OnSubscriptionChangedListener listener) {
		listenerRef = new WeakReference<>(listener);
	}

	@Override
	public void setSubscribed(String channelId, boolean isSubscribed) {
		final T mlnChannel = channelMap.get(channelId);
		// Untracked ids are rejected rather than recorded.
		if (mlnChannel == null) {
			throw new IllegalStateException(String.format(Locale.US, "Unable to change " +
					"subscription for untracked channel %s", channelId));
		}
		// Setting the current state again does nothing, so no store write or callback happens.
		if (isSubscribed(channelId) != isSubscribed) {
			UserChannel uc = userChannelMap.get(channelId);
			// A channel with no record yet gets one built from the channel; otherwise subscribe's
			// result replaces the stored record.
			uc = uc == null ? UserChannel.from(mlnChannel, isSubscribed) : uc.subscribe
					(isSubscribed);
			userChannelMap.put(channelId, uc);
			syncConfigChanges(true);
		}
	}

	@Override
	public boolean isSubscribed(String channelId) {
		final UserChannel userChannel = userChannelMap.get(channelId);
		// A channel with no user record counts as unsubscribed.
		return userChannel != null && userChannel.isUserSubscribed;
	}

	@Override
	public boolean isTrackingChannel(String channelId) {
		return channelMap.containsKey(channelId);
	}


	@Override
	public int indexOf(String id) {
		// Returns -1 for ids that are not configured.
		return ordering.indexOf(id);
	}

	@Override
	public UserSubscription<T> getSubscription(String channelId) {
		// Null rather than an exception for untracked ids, unlike setSubscribed.
		UserSubscription<T> subscription = null;
		final T channel = channelMap.get(channelId);
		if (channel != null) {
			subscription = new UserSubscription<>(channel, isSubscribed(channelId));
		}
		return subscription;
	}


	@Override
	public List<UserSubscription<T>> getAllSubscriptions() {
		if(cacheSubscriptionList == null) {
			final ImmutableList.Builder<UserSubscription<T>> builder = ImmutableList.builder();
			for (final String channelId : ordering) {
				final T channel = channelMap.get(channelId);
				// Cannot happen while ordering is only built from channelMap keys in the
				// constructor.
				if (channel == null) {
					//uhoh bug
					throw new IllegalStateException("channel id found in ordering with no " +
							"backing channel.  Id=" + channelId);
				}
				final UserSubscription<T> subscription = new UserSubscription<>(channel, isSubscribed(channelId));
				builder.add(subscription);
			}
			cacheSubscriptionList = builder.build();
		}
		return cacheSubscriptionList;
	}

	@Override
	public List<UserChannel> getUserChannels() {
		// Order follows the HashMap, not the display order used when saving.
		return ImmutableList.copyOf(userChannelMap.values());
	}

	/**
	 * withCallBack false saves the records and clears the cache without calling the listener.
	 */
	void syncConfigChanges(boolean withCallBack) {
		cacheSubscriptionList = null;
		//assemble configs
		final ImmutableList.Builder<UserChannel> builder = ImmutableList.builder();
		//first add in all of those with order defined.
		for (final String id : ordering) {
			final UserChannel userChannel = userChannelMap.get(id);
			if (userChannel != null) {
				builder.add(userChannel);
			}
		}
		// Orphans can exist whenever there are user records, whatever the number of ordered ids.
		if (!userChannelMap.isEmpty()) {
			// User records whose ids are not configured channels are still saved, after the
			// ordered ones.
			final Set<String> orphans = Sets.difference(userChannelMap.keySet(), Sets.newHashSet(ordering));
			for (final String id : orphans) {
				builder.add(userChannelMap.get(id));
			}
		}

		channelStore.put(builder.build());

		final OnSubscriptionChangedListener listener = listenerRef.get();
		if (withCallBack && listener != null) {
			listener.onSubscriptionChanged();
		}
	}
}
