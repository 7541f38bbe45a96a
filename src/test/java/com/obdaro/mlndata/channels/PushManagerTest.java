/*
 * Drives a PushManager made by PushManagerBuilder over in-memory JSON repos. The push service
 * records each registration as text and returns a reply subject that the test completes or fails
 * by hand. Each manager is recreated on Schedulers.immediate(), so registrations go out on the
 * calling thread and sent is filled by the next line. The state repo is shared by every build in a
 * test, which is how persistence of the master switch and of pending choices is checked through a
 * second manager.
 */
package com.obdaro.mlndata.channels;

import com.obdaro.mlndata.channels.managers.ChannelManagerBuilder;
import com.obdaro.mlndata.channels.managers.PushManagerBuilder;
import com.obdaro.mlndata.channels.managers.TopicManagerBuilder;
import com.obdaro.mlndata.channels.topics.TopicChannel;
import com.obdaro.mlndata.channels.topics.TopicChannels;
import com.obdaro.mlndata.channels.topics.TopicOrderingService;
import com.obdaro.mlndata.channels.users.UserChannel;
import com.obdaro.mlndata.channels.utils.JsonStringRepo;
import com.obdaro.mlndata.channels.weather.WeatherContentChannel;
import com.obdaro.mlndata.content.ContentRetriever;
import com.obdaro.mlndata.content.util.StaticSettingRetriever;
import com.obdaro.mlndata.push.PushService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Robolectric only because RxJava's schedulers probe Android system properties. */
@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {

	/**
	 * Shared by every manager built in one test, so a second build reads what the first one
	 * stored.
	 */
	private final JsonStringRepo<PushManager.State> stateRepo = new JsonStringRepo<>(PushManager.State.class);
	private final JsonStringRepo<List<TopicChannel>> topicCache = new JsonStringRepo<>(TopicChannel.LIST_TYPE);
	private final JsonStringRepo<List<UserChannel>> userTopics = new JsonStringRepo<>(UserChannel.LIST_TYPE);
	private final JsonStringRepo<List<UserChannel>> userWeather = new JsonStringRepo<>(UserChannel.LIST_TYPE);
	/** Each registration sent: "enabled topics weather", and the subject that answers it. */
	private final List<String> sent = new ArrayList<>();
	private final List<PublishSubject<Object>> replies = new ArrayList<>();
	private final List<PushManager.UpdateResult.State> statuses = new ArrayList<>();
	private PushManager manager;

	@Before
	public void setUp() {
		// The two cached topics. The content source offers none, so these become the known topics.
		topicCache.put(List.of(new TopicChannel("a", "A", null, "c1", "s1"), new TopicChannel("b", "B", null, "c1", "s2")));
		manager = build();
	}

	private PushManager build() {
		// Each call records "enabled topics weather" and returns a Completable. It stays open
		// until the test completes or errors the subject at the same index in replies.
		PushService service = (enabled, topics, weather) -> {
			sent.add(enabled + " " + topics + " " + weather);
			PublishSubject<Object> reply = PublishSubject.create();
			replies.add(reply);
			return reply.toCompletable();
		};
		// The content offers no topics (as while offline), so the cached ones are used.
		ContentRetriever noContent = (ContentRetriever) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[]{ContentRetriever.class}, (proxy, method, args) -> Collections.emptyList());
		// The audience config lists b in the order, which puts b ahead of a even though the cache
		// lists a first.
		TopicOrderingService ordering = TopicOrderingService.Impl.from(null,
				new StaticSettingRetriever(Map.of("PUSH_AUDIENCE_CONFIG_OBJECT", "{\"order\":[\"b\"]}")));
		// The builder's manager is used only for its topic and weather managers. A new PushManager
		// is made over them with an immediate scheduler.
		PushManager built = PushManagerBuilder.create(stateRepo, service,
				new TopicManagerBuilder.Config(topicCache, userTopics, TopicChannels.fromContent(noContent), ordering),
				new ChannelManagerBuilder.Config(userWeather, id -> Observable.just(
						new WeatherContentChannel(id, id, true, null, 0, 0)))).toBlocking().value();
		return new PushManager(stateRepo, service, built.topicManager,
				built.weatherManager, Schedulers.immediate());
	}

	@Test
	public void subscriptionChangesStayPendingUntilTheLatestRegistrationIsConfirmed() {
		// Records every status update's state in the order it arrives.
		manager.getPushStatusStream().subscribe(result -> statuses.add(result.getState()));
		assertEquals("b", manager.topicManager.getAllSubscriptions().get(0).channel.getId());

		manager.topicManager.setSubscribed("a", true);
		manager.weatherManager.addChannel(new WeatherContentChannel("w1", "W", true, null, 0, 0), true);

		// Each change sends a full registration, first with topic a and then with a and w1.
		// Enabled stays false because the master switch was never set.
		assertEquals(List.of("false [a] []", "false [a] [w1]"), sent);
		assertTrue(PushManager.hasPending(stateRepo));
		// The pending topics hold a choice for every known topic: a on, b off.
		assertEquals(Map.of("a", true, "b", false), PushManager.getPendingTopics(stateRepo));

		// Confirming the first registration clears the pending topics. w1 stays pending because
		// only the second registration carried it.
		replies.get(0).onCompleted();
		assertEquals(Map.of("w1", true), PushManager.getPendingWeather(stateRepo));
		replies.get(1).onCompleted();
		assertFalse(PushManager.hasPending(stateRepo));
		assertNull(PushManager.getPendingTopics(stateRepo));
		// Two REQUESTING states for the two sends, then one SUCCESS for each confirmation.
		assertEquals(List.of(PushManager.UpdateResult.State.REQUESTING, PushManager.UpdateResult.State.REQUESTING,
				PushManager.UpdateResult.State.SUCCESS, PushManager.UpdateResult.State.SUCCESS), statuses);
	}

	@Test
	public void theMasterSwitchIsPersistedAndAFailureKeepsTheChoicesPending() {
		manager.getPushStatusStream().subscribe(result -> statuses.add(result.getState()));
		// Turning the switch on sends one registration. Failing its reply gives FAILED, but the
		// switch stays stored as on and the choice stays pending.
		manager.setPushEnabled(true);
		replies.get(0).onError(new RuntimeException("server down"));

		assertEquals(List.of(PushManager.UpdateResult.State.REQUESTING, PushManager.UpdateResult.State.FAILED), statuses);
		assertTrue(PushManager.isPushEnabled(stateRepo));
		assertTrue(PushManager.hasPending(stateRepo));

		// The fresh manager reads the stored switch from the shared stateRepo.
		PushManager restarted = build();
		assertTrue(restarted.isPushEnabled());
		// forceUpdate registers again. Nothing is followed in this test, so both lists are empty.
		restarted.forceUpdate();
		assertEquals("true [] []", sent.get(1));
		// isMainTopic is static and uses no manager state.
		assertTrue(PushManager.isMainTopic("main-topic"));
		assertFalse(PushManager.isMainTopic("a"));
	}
}
