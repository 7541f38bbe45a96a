/*
 * Impl keeps a single Subscription for the latest request. getForecast cancels it first, then
 * subscribes to the service's daily forecast. It takes only the first item and delivers that item,
 * or the error, on the Android main thread.
 */
package com.obdaro.android.mln.weather.homescreen;

import com.obdaro.mlndata.weather.service.WeatherService;
import com.obdaro.mlndata.weather.service.data.v1.DailyForecastData;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import timber.log.Timber;

/**
 * Fetches a weather channel's daily forecast for a weather tile and hands it back on the main
 * thread. Only the latest request may answer: a new request or {@link #cancel()} drops the one
 * before.
 */
public interface DailyForecastInteractor
{
	void getForecast(String channelId, Receiver receiver);

	void cancel();

	interface Receiver
	{
		void onForecast(DailyForecastData data);

		void onForecastError(Throwable e);
	}

	class Impl implements DailyForecastInteractor
	{
		private final WeatherService service;
		private Subscription subscription;

		public Impl(WeatherService service)
		{
			this.service = service;
		}

		@Override
		public void getForecast(String channelId, final Receiver receiver)
		{
			// Cancelling first means a slow earlier request can never deliver after a newer one.
			cancel();
			// first() ends after one value, and a source that completes empty reaches
			// onForecastError as a NoSuchElementException.
			subscription = service.getDailyForecast(channelId)
				.first()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(receiver::onForecast, e -> {
					Timber.w(e, "Daily forecast failed for channel %s", channelId);
					receiver.onForecastError(e);
				});
		}

		@Override
		public void cancel()
		{
			if (subscription != null)
			{
				subscription.unsubscribe();
				// Nulling the field makes a repeated cancel() a no-op.
				subscription = null;
			}
		}
	}
}
