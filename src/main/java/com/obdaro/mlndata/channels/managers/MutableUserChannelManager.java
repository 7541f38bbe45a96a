/*
 * Edits three structures it shares with UserChannelManager (the channel map, the ordering and the
 * user-channel map) and then calls syncConfigChanges. That call gets true for add and remove and
 * false for a move.
 */
package com.obdaro.mlndata.channels.managers;

import com.obdaro.mlndata.channels.ChannelManager;
import com.obdaro.mlndata.channels.PushChannel;
import com.obdaro.mlndata.channels.users.UserChannel;
import com.obdaro.mlndata.channels.utils.JsonRepo;

import java.util.List;

/**
 * A {@link UserChannelManager} whose channels the user adds, removes and reorders (the weather
 * locations). Every change is persisted; additions and removals also notify the listener, since
 * they change what the push server must send.
 */
public class MutableUserChannelManager<T extends PushChannel> extends UserChannelManager<T>
		implements ChannelManager.Mutable<T> {

	public MutableUserChannelManager(JsonRepo<List<UserChannel>> channelStore, List<T> channels,
	                                 List<UserChannel> userChannels, List<String> preferredOrder) {
		super(channelStore, channels, userChannels, preferredOrder);
	}

	@Override
	public void addChannel(T channel, boolean subscribe) {
		final String id = channel.getId();
		channelMap.put(id, channel);
		// Adding an id that is already ordered keeps its place instead of listing it twice.
		if (!ordering.contains(id)) {
			ordering.add(id);
		}
		final UserChannel existing = userChannelMap.get(id);
		// A stored id has its choice changed through subscribe, and a new id gets a fresh
		// UserChannel.
		userChannelMap.put(id, existing == null ? UserChannel.from(channel, subscribe) : existing.subscribe(subscribe));
		syncConfigChanges(true);
	}

	@Override
	public void removeChannel(String channelId) {
		final boolean tracked = channelMap.remove(channelId) != null;
		ordering.remove(channelId);
		final boolean known = userChannelMap.remove(channelId) != null;
		// Nothing is saved or notified when the id was neither tracked nor stored.
		if (tracked || known) {
			syncConfigChanges(true);
		}
	}

	@Override
	public void moveChannel(String channelId, int newIndex) {
		final int from = ordering.indexOf(channelId);
		if (from < 0) {
			throw new IllegalStateException("Unable to move untracked channel " + channelId);
		}
		ordering.remove(from);
		// The index is clamped to the shortened list. With [a,b,c], moving a to 9 first removes
		// it, giving [b,c], and then adds it at 2, the end. A negative index puts it first.
		ordering.add(Math.max(0, Math.min(newIndex, ordering.size())), channelId);
		syncConfigChanges(false);
	}
}
