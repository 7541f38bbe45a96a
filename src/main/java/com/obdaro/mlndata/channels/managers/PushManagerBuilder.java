/*
 * Runs both manager builders and builds the PushManager once both Singles succeed. If either one
 * fails, the zip fails and no PushManager is made.
 */
package com.obdaro.mlndata.channels.managers;

import com.obdaro.mlndata.channels.PushManager;
import com.obdaro.mlndata.channels.utils.JsonRepo;
import com.obdaro.mlndata.push.PushService;

import rx.Single;

/**
 * Builds the {@link PushManager}: both channel managers, wired to the push service and the
 * stored push state.
 */
public class PushManagerBuilder {

	private PushManagerBuilder() {
	}

	public static Single<PushManager> create(JsonRepo<PushManager.State> stateRepo, PushService service,
	                                         TopicManagerBuilder.Config topics,
	                                         ChannelManagerBuilder.Config weather) {
		// The PushManager constructor sets its listener on both managers, so both must exist
		// before it runs.
		return Single.zip(TopicManagerBuilder.create(topics), ChannelManagerBuilder.create(weather),
				(topicManager, weatherManager) -> new PushManager(stateRepo, service, topicManager, weatherManager));
	}
}
