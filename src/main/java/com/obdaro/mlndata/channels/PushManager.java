/*
 * Every change goes through requestUpdate: setPushEnabled, forceUpdate, or either manager's
 * listener. requestUpdate snapshots both managers' subscriptions, stores them as pending, numbers
 * the request, emits REQUESTING and calls PushService.update on the scheduler. A success clears
 * the pending choices only when it answers the newest request. A failure leaves them stored and
 * emits FAILED. The shared State is guarded by this instance's lock.
 */
package com.obdaro.mlndata.channels;

import com.obdaro.mlndata.channels.topics.TopicChannel;
import com.obdaro.mlndata.channels.utils.JsonRepo;
import com.obdaro.mlndata.channels.weather.WeatherContentChannel;
import com.obdaro.mlndata.push.PushService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Scheduler;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

/**
 * The push-subscription hub: owns the master push switch and the topic and weather managers, and
 * sends the device's registration to the push server whenever either changes. Until the server
 * confirms a registration, the user's choices are kept as pending in the persisted {@link State},
 * which the push receiver consults before the stored channel lists.
 */
public class PushManager {

	/** The audience every push-enabled user receives. */
	public static final String MAIN_TOPIC_ID = "main-topic";

	/** The persisted push state. */
	public static class State {
		/**
		 * False in a fresh State, so push starts off until it is enabled.
		 */
		boolean pushEnabled;
		/** Topic id to subscribed, as last requested and not yet confirmed; null when none. */
		Map<String, Boolean> pendingTopics;
		/** Weather channel id to subscribed, as last requested and not yet confirmed; null when none. */
		Map<String, Boolean> pendingWeather;
	}

	/** The progress of one registration request. */
	public static class UpdateResult {
		public enum State {
			REQUESTING,
			SUCCESS,
			FAILED
		}

		private final State state;
		private final Throwable error;

		UpdateResult(State state, Throwable error) {
			this.state = state;
			this.error = error;
		}

		public State getState() {
			return state;
		}

		/** The failure, for {@link State#FAILED}; null otherwise. */
		public Throwable getError() {
			return error;
		}
	}

	/**
	 * Other classes read these directly to check subscriptions, and only the weather manager is
	 * Mutable.
	 */
	public final ChannelManager<TopicChannel> topicManager;
	public final ChannelManager.Mutable<WeatherContentChannel> weatherManager;

	private final JsonRepo<State> stateRepo;
	private final PushService service;
	private final Scheduler scheduler;
	private final State state;
	/**
	 * Serialized because results come both from the calling thread (REQUESTING) and from the
	 * service's callbacks.
	 */
	private final Subject<UpdateResult, UpdateResult> statusStream = PublishSubject.<UpdateResult>create().toSerialized();
	/** Held here because the managers hold their listener weakly. */
	private final ChannelManager.OnSubscriptionChangedListener listener = this::requestUpdate;
	/**
	 * Numbers the requests so onConfirmed can tell whether its reply is for the newest one. It is
	 * guarded by this instance's lock.
	 */
	private int lastRequest = 0;

	public PushManager(JsonRepo<State> stateRepo, PushService service,
	                   ChannelManager<TopicChannel> topicManager,
	                   ChannelManager.Mutable<WeatherContentChannel> weatherManager) {
		// The package-private constructor lets a different scheduler be supplied.
		this(stateRepo, service, topicManager, weatherManager, Schedulers.io());
	}

	PushManager(JsonRepo<State> stateRepo, PushService service,
	            ChannelManager<TopicChannel> topicManager,
	            ChannelManager.Mutable<WeatherContentChannel> weatherManager, Scheduler scheduler) {
		this.stateRepo = stateRepo;
		this.service = service;
		this.topicManager = topicManager;
		this.weatherManager = weatherManager;
		this.scheduler = scheduler;
		final State stored = stateRepo.get();
		// With nothing stored, push starts disabled and nothing is pending.
		this.state = stored == null ? new State() : stored;
		// The same listener goes to both managers, so a change in either one resends the whole
		// registration.
		topicManager.setListener(listener);
		weatherManager.setListener(listener);
	}

	/** Whether the id is the main audience, which every push-enabled user receives. */
	public static boolean isMainTopic(String audienceId) {
		return MAIN_TOPIC_ID.equals(audienceId);
	}

	/** The stored master switch; off when nothing is stored. */
	public static boolean isPushEnabled(JsonRepo<State> repo) {
		final State state = repo.get();
		return state != null && state.pushEnabled;
	}

	/** Whether the stored state has choices the push server has not confirmed. */
	public static boolean hasPending(JsonRepo<State> repo) {
		final State state = repo.get();
		return state != null && (state.pendingTopics != null || state.pendingWeather != null);
	}

	/** The unconfirmed topic choices; null when there are none. */
	public static Map<String, Boolean> getPendingTopics(JsonRepo<State> repo) {
		final State state = repo.get();
		return state == null ? null : state.pendingTopics;
	}

	/** The unconfirmed weather choices; null when there are none. */
	public static Map<String, Boolean> getPendingWeather(JsonRepo<State> repo) {
		final State state = repo.get();
		return state == null ? null : state.pendingWeather;
	}

	public synchronized boolean isPushEnabled() {
		return state.pushEnabled;
	}

	/** Sets the master switch and sends the registration, even when the value is unchanged. */
	public void setPushEnabled(boolean enabled) {
		synchronized (this) {
			state.pushEnabled = enabled;
		}
		requestUpdate();
	}

	/** Sends the current registration again. */
	public void forceUpdate() {
		requestUpdate();
	}

	/** Emits each registration's progress: REQUESTING when sent, then SUCCESS or FAILED. */
	public Observable<UpdateResult> getPushStatusStream() {
		return statusStream.asObservable();
	}

	private void requestUpdate() {
		final int request;
		final boolean enabled;
		// Both snapshots are taken before the lock, in each manager's display order. Every call
		// sends the full set, not a delta.
		final Map<String, Boolean> topics = choices(topicManager);
		final Map<String, Boolean> weather = choices(weatherManager);
		synchronized (this) {
			state.pendingTopics = topics;
			state.pendingWeather = weather;
			// Persisted before sending, so a failed call leaves the choices pending in the store.
			stateRepo.put(state);
			// Example: two quick changes produce requests 1 and 2. If the reply to 1 arrives after
			// 2 was sent, it does not clear request 2's pending choices.
			request = ++lastRequest;
			enabled = state.pushEnabled;
		}
		statusStream.onNext(new UpdateResult(UpdateResult.State.REQUESTING, null));
		// Only ids whose value is true are sent, so unsubscribed channels are left out.
		service.update(enabled, subscribed(topics), subscribed(weather))
				.subscribeOn(scheduler)
				.subscribe(() -> onConfirmed(request),
						error -> statusStream.onNext(new UpdateResult(UpdateResult.State.FAILED, error)));
	}

	private void onConfirmed(int request) {
		synchronized (this) {
			// A later request is still in flight: its choices stay pending until it is confirmed.
			if (request == lastRequest) {
				state.pendingTopics = null;
				state.pendingWeather = null;
				stateRepo.put(state);
			}
		}
		// SUCCESS is emitted for every confirmed request, including an older one whose reply left
		// the pending choices in place.
		statusStream.onNext(new UpdateResult(UpdateResult.State.SUCCESS, null));
	}

	private static Map<String, Boolean> choices(ChannelManager<?> manager) {
		final Map<String, Boolean> choices = new LinkedHashMap<>();
		for (ChannelManager.UserSubscription<?> subscription : manager.getAllSubscriptions()) {
			// The cast relies on the manager's bound, T extends PushChannel. A repeated id
			// overwrites the earlier value but keeps its first position in the LinkedHashMap.
			choices.put(((PushChannel) subscription.channel).getId(), subscription.isSubscribed);
		}
		return choices;
	}

	private static List<String> subscribed(Map<String, Boolean> choices) {
		final List<String> ids = new ArrayList<>();
		for (Map.Entry<String, Boolean> choice : choices.entrySet()) {
			// The map is built from primitive booleans by choices, so unboxing never meets null.
			if (choice.getValue()) {
				ids.add(choice.getKey());
			}
		}
		return ids;
	}
}
