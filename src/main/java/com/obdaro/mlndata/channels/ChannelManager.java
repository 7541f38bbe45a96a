/*
 * Defines the contract both push managers implement. It gives read access to tracked channels and
 * their subscriptions and a listener notified after changes. Through Mutable it adds the add,
 * remove and move operations that the weather locations use.
 */
package com.obdaro.mlndata.channels;

import com.obdaro.mlndata.channels.users.UserChannel;

import java.util.List;

/**
 * Tracks a set of push channels in display order and the user's subscription to each.
 *
 * @param <T> the kind of channel managed.
 */
public interface ChannelManager<T extends PushChannel> {

	/** Called after any subscription change. */
	interface OnSubscriptionChangedListener {
		/**
		 * Carries no details, so a listener must reread the subscriptions it needs.
		 */
		void onSubscriptionChanged();
	}

	/** A channel with the user's subscription to it, as of when it was read. */
	class UserSubscription<T> {
		public final T channel;
		public final boolean isSubscribed;

		public UserSubscription(T channel, boolean isSubscribed) {
			this.channel = channel;
			this.isSubscribed = isSubscribed;
		}
	}

	/** A manager whose channels the user adds, removes and reorders. */
	interface Mutable<T extends PushChannel> extends ChannelManager<T> {

		/** Tracks {@code channel} at the end of the order, with the given subscription. */
		void addChannel(T channel, boolean subscribe);

		/** Stops tracking the channel and forgets the user's subscription to it. */
		void removeChannel(String channelId);

		/** Moves the channel to {@code newIndex} of the display order. */
		void moveChannel(String channelId, int newIndex);
	}

	/**
	 * PushManager passes its requestUpdate here, so any change this manager reports resends the
	 * push registration.
	 */
	void setListener(OnSubscriptionChangedListener listener);

	/** @throws IllegalStateException when the channel is not tracked. */
	void setSubscribed(String channelId, boolean subscribed);

	/**
	 * ContentAlertService calls this to decide which alert stories to keep.
	 */
	boolean isSubscribed(String channelId);

	boolean isTrackingChannel(String channelId);

	/** The channel's place in the display order, or -1 when it is not tracked. */
	int indexOf(String id);

	/** The subscription, or null when the channel is not tracked. */
	UserSubscription<T> getSubscription(String channelId);

	/** Every tracked channel's subscription, in display order. */
	List<UserSubscription<T>> getAllSubscriptions();

	/** The user's stored channel choices. */
	List<UserChannel> getUserChannels();
}
