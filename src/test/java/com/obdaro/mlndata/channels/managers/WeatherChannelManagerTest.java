/*
 * Builds a weather ChannelManager.Mutable through ChannelManagerBuilder over an in-memory repo.
 * The resolver answers only ids held in known and fails every other id as if offline. The tests
 * check adding, moving and removing locations, and that the stored list survives a rebuild. They
 * also check that a location which fails to resolve stays stored until it resolves again.
 */
package com.obdaro.mlndata.channels.managers;

import com.obdaro.mlndata.channels.ChannelManager;
import com.obdaro.mlndata.channels.users.UserChannel;
import com.obdaro.mlndata.channels.utils.JsonStringRepo;
import com.obdaro.mlndata.channels.weather.WeatherContentChannel;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WeatherChannelManagerTest {

	private final JsonStringRepo<List<UserChannel>> repo = new JsonStringRepo<>(UserChannel.LIST_TYPE);
	/**
	 * The ids the resolver can answer. channel() adds to it, and removing an id makes later builds
	 * fail to resolve that location.
	 */
	private final Map<String, WeatherContentChannel> known = new HashMap<>();
	/**
	 * Counts listener calls across every manager built in one test.
	 */
	private int changes;

	private ChannelManager.Mutable<WeatherContentChannel> build() {
		ChannelManager.Mutable<WeatherContentChannel> manager = ChannelManagerBuilder.create(
				new ChannelManagerBuilder.Config(repo, id -> known.containsKey(id)
						? Observable.just(known.get(id)) : Observable.error(new RuntimeException("offline"))))
				.toBlocking().value();
		manager.setListener(() -> changes++);
		return manager;
	}

	private WeatherContentChannel channel(String id) {
		WeatherContentChannel channel = new WeatherContentChannel(id, id.toUpperCase(), true, null, 0, 0);
		known.put(id, channel);
		return channel;
	}

	/**
	 * Writes each subscription as its id plus "+" if subscribed or "-" if not, in the manager's
	 * order.
	 */
	private static List<String> ids(ChannelManager<WeatherContentChannel> manager) {
		List<String> ids = new ArrayList<>();
		for (ChannelManager.UserSubscription<WeatherContentChannel> sub : manager.getAllSubscriptions()) {
			ids.add(sub.channel.getId() + (sub.isSubscribed ? "+" : "-"));
		}
		return ids;
	}

	@Test
	public void locationsAreAddedMovedAndRemovedAndSurviveARebuild() {
		ChannelManager.Mutable<WeatherContentChannel> manager = build();
		manager.addChannel(channel("a"), true);
		manager.addChannel(channel("b"), false);
		manager.addChannel(channel("c"), true);
		// After the adds the order is a, b, c. Moving c to a's index gives c, a, b, and removing a
		// leaves c, b.
		manager.moveChannel("c", manager.indexOf("a"));
		manager.removeChannel("a");

		assertEquals(List.of("c+", "b-"), ids(manager));
		assertEquals(4, changes);   // adds and removals change what push must send; a move does not
		assertFalse(manager.isTrackingChannel("a"));
		// A second build reads the same repo, so order and flags come back unchanged.
		assertEquals(List.of("c+", "b-"), ids(build()));
	}

	@Test
	public void aLocationThatDoesNotResolveIsKeptForLater() {
		ChannelManager.Mutable<WeatherContentChannel> manager = build();
		manager.addChannel(channel("a"), true);
		manager.addChannel(channel("b"), true);
		// From here on, a no longer resolves.
		known.remove("a");

		ChannelManager.Mutable<WeatherContentChannel> offline = build();
		// The unresolved a is left out of the list but not dropped.
		assertEquals(List.of("b+"), ids(offline));
		offline.setSubscribed("b", false);
		// Saving after the change to b still writes a into the stored JSON.
		assertTrue(repo.json.contains("\"a\""));

		channel("a");
		// Once a resolves again it reappears after b, still subscribed.
		assertEquals(List.of("b-", "a+"), ids(build()));
	}

	@Test(expected = IllegalStateException.class)
	public void anUntrackedLocationCannotBeSubscribed() {
		// Subscribing an id that was never added throws IllegalStateException.
		build().setSubscribed("x", true);
	}
}
