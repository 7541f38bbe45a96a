/*
 * Supplies the topic order as a Single. Impl parses the setting once, in from(), and
 * getPreferredOrder chooses a source each time it is called. No setting gives an empty list, a
 * setting without a URL gives its own order, and a URL is fetched and parsed with the same Data
 * shape.
 */
package com.obdaro.mlndata.channels.topics;

import com.obdaro.mlndata.content.SettingRetriever;
import com.obdaro.mlndata.network.OkNetwork;
import com.obdaro.mlndata.network.util.OkUtil;
import com.google.common.base.Optional;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Single;

/**
 * The station's preferred order of push topics (audience ids). Topics it does not list keep
 * their content order after the listed ones.
 */
public interface TopicOrderingService {

	/** The preferred order; empty when the station sets none. */
	Single<List<String>> getPreferredOrder();

	/**
	 * Reads the {@code PUSH_AUDIENCE_CONFIG_OBJECT} setting, {@code {"order":[ids], "url":"…"}}:
	 * when it names a URL, the order is fetched from there (same shape) and the setting's own
	 * order is the fallback; with no setting the order is empty.
	 */
	class Impl implements TopicOrderingService {

		static final String SETTING = "PUSH_AUDIENCE_CONFIG_OBJECT";

		/** The setting and the fetched document. */
		static class Data {
			@Expose
			@SerializedName("order")
			List<String> order;
			@Expose
			@SerializedName("url")
			String url;

			/**
			 * A missing order key becomes an empty list, so callers never see null.
			 */
			List<String> orderOrEmpty() {
				return order == null ? Collections.<String>emptyList() : order;
			}
		}

		private final OkNetwork network;
		private final Data config;

		Impl(OkNetwork network, Data config) {
			this.network = network;
			this.config = config;
		}

		public static TopicOrderingService from(OkNetwork network, SettingRetriever settings) {
			final Optional<Data> config = settings.getSettingForKey(SETTING,
					json -> {
						// Malformed JSON yields null instead of throwing, and is then treated the
						// same as having no setting.
						try {
							return OkUtil.gson().fromJson(json, Data.class);
						} catch (RuntimeException e) {
							return null;
						}
					});
			// orNull turns an absent setting into null, which is the case getPreferredOrder checks
			// first.
			return new Impl(network, config.orNull());
		}

		@Override
		public Single<List<String>> getPreferredOrder() {
			if (config == null) {
				return Single.just(Collections.<String>emptyList());
			}
			if (config.url == null || config.url.isEmpty()) {
				return Single.just(config.orderOrEmpty());
			}
			// Any network or parse error falls back to the setting's own order, so a failed fetch
			// does not fail the Single.
			return network.getUrl(config.url)
					.compose(OkUtil.responseAsType(Data.class))
					.map(Data::orderOrEmpty)
					.onErrorResumeNext(Observable.just(config.orderOrEmpty()))
					.toSingle();
		}
	}
}
