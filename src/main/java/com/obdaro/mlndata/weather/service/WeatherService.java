package com.obdaro.mlndata.weather.service;

import com.obdaro.mlndata.network.OkNetwork;
import com.obdaro.mlndata.network.util.OkUtil;
import com.obdaro.mlndata.weather.service.data.v1.Alert;
import com.obdaro.mlndata.weather.service.data.v1.CurrentCondition;
import com.obdaro.mlndata.weather.service.data.v1.DailyForecastData;
import com.obdaro.mlndata.weather.service.data.v1.WeatherServiceConfig;

import java.util.Arrays;

import okhttp3.HttpUrl;
import rx.Observable;

/**
 * The weather API client: current conditions, active alerts and the daily forecast of a weather
 * channel, from {@code https://<host>/v1/...} with the app id and API key as query parameters.
 */
public class WeatherService {

	/** The temperature scale the user reads. */
	public enum Units {
		IMPERIAL,
		METRIC
	}

	private final OkNetwork network;
	private final WeatherServiceConfig config;
	private final String appId;

	public WeatherService(OkNetwork network, WeatherServiceConfig config, String appId) {
		this.network = network;
		this.config = config;
		this.appId = appId;
	}

	/** Emits the channel's current conditions once. */
	public Observable<CurrentCondition> getCurrentConditions(String channelId) {
		return Observable.defer(() -> network.getUrl(url("conditions", channelId))
				.compose(OkUtil.responseAsType(CurrentCondition.class)));
	}

	/** Emits each active alert of the channel; completes empty when there are none. */
	public Observable<Alert> getAlertsForChannel(String channelId) {
		return Observable.defer(() -> network.getUrl(url("alerts", channelId))
				.compose(OkUtil.responseAsType(Alert[].class))
				.concatMap(alerts -> Observable.from(Arrays.asList(alerts))));
	}

	/** Emits the channel's daily forecast once. */
	public Observable<DailyForecastData> getDailyForecast(String channelId) {
		return Observable.defer(() -> network.getUrl(url("forecast/daily", channelId))
				.compose(OkUtil.responseAsType(DailyForecastData.class)));
	}

	private String url(String path, String channelId) {
		final HttpUrl base = HttpUrl.parse("https://" + config.getHost());
		if (base == null) {
			throw new IllegalArgumentException("Invalid weather host: " + config.getHost());
		}
		final HttpUrl.Builder url = base.newBuilder()
				.addPathSegment("v1")
				.addPathSegments(path)
				.addPathSegment(channelId)
				.addQueryParameter("app_id", appId);
		if (config.getApiKey() != null) {
			url.addQueryParameter("key", config.getApiKey());
		}
		return url.build().toString();
	}
}
