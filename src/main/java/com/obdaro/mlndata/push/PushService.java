/*
 * Defines the device push registration call and two ways to make it. NO_OP completes at once. Impl
 * posts a Registration JSON built from fixed device facts plus the per-call switch and channel
 * lists. Each update builds a fresh body only at subscription, sends it through OkNetwork.execute
 * and completes once the server replies 2xx. Any other status, or a network failure, ends the
 * Completable with an error.
 */
package com.obdaro.mlndata.push;

import com.obdaro.mlndata.network.OkNetwork;
import com.obdaro.mlndata.network.util.OkUtil;
import com.obdaro.mlndata.push.data.v2.AppVpd;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import rx.Completable;

/**
 * The push-registration server: tells it whether this device wants push and which topic and
 * weather channels it follows.
 */
public interface PushService {

	/** Sends nothing and always succeeds; used when the device has no push token. */
	PushService NO_OP = (pushEnabled, topicIds, weatherIds) -> Completable.complete();

	/**
	 * Replaces this device's registration: the master switch and every followed channel. With
	 * push disabled the server sends this device nothing.
	 */
	Completable update(boolean pushEnabled, Collection<String> topicIds, Collection<String> weatherIds);

	/** Registers with {@code POST https://<pushDomain>/v2/register}, a JSON body. */
	class Impl implements PushService {

		private static final MediaType JSON = MediaType.parse("application/json");

		private final OkNetwork network;
		private final HttpUrl url;
		private final String appId;
		private final String fcmToken;
		private final String deviceUuid;
		private final AppVpd vpd;

		public Impl(OkNetwork network, String pushDomain, String appId, String fcmToken,
		            String deviceUuid, AppVpd vpd) {
			this.network = network;
			// pushDomain is a host, optionally with a port, without a scheme. A value that does
			// not form a URL fails construction at once instead of at the first update.
			final HttpUrl base = HttpUrl.parse("https://" + pushDomain);
			if (base == null) {
				throw new IllegalArgumentException("Invalid push domain: " + pushDomain);
			}
			// addPathSegments splits on the slash, giving the two segments v2 and register.
			this.url = base.newBuilder().addPathSegments("v2/register").build();
			this.appId = appId;
			this.fcmToken = fcmToken;
			this.deviceUuid = deviceUuid;
			this.vpd = vpd;
		}

		@Override
		public Completable update(boolean pushEnabled, Collection<String> topicIds, Collection<String> weatherIds) {
			// defer copies topicIds and weatherIds at subscription, not when update is called, so
			// changes made to the collections in between are sent. Each resubscription posts
			// again.
			return Completable.defer(() -> {
				final Registration body = new Registration(appId, fcmToken, deviceUuid, vpd, pushEnabled,
						new ArrayList<>(topicIds), new ArrayList<>(weatherIds));
				final Request request = new Request.Builder()
						.url(url)
						.post(RequestBody.create(JSON, OkUtil.gson().toJson(body)))
						.build();
				// The reply body is never read; closing it frees the connection, and toCompletable
				// keeps only completion or error.
				return network.execute(request).doOnNext(response -> response.close()).toCompletable();
			});
		}
	}

	/** The registration body. */
	class Registration {
		@Expose @SerializedName("app_id") final String appId;
		@Expose @SerializedName("token") final String token;
		@Expose @SerializedName("uuid") final String uuid;
		@Expose @SerializedName("vpd") final AppVpd vpd;
		@Expose @SerializedName("enabled") final boolean enabled;
		@Expose @SerializedName("topics") final List<String> topics;
		@Expose @SerializedName("weather") final List<String> weather;

		Registration(String appId, String token, String uuid, AppVpd vpd, boolean enabled,
		             List<String> topics, List<String> weather) {
			this.appId = appId;
			this.token = token;
			this.uuid = uuid;
			this.vpd = vpd;
			this.enabled = enabled;
			this.topics = topics;
			this.weather = weather;
		}
	}
}
