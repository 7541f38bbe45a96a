/*
 * Drives one weather tile in a stream. It picks a channel and units, asks DailyForecastInteractor
 * for that channel's daily forecast, converts the reply into WeatherWidgetData, and pushes it to a
 * weakly held view. The WeatherStreamData it receives is shared state: the channel is saved there
 * before each request and the forecast after each reply, so a presenter re-created for the same
 * data starts from the saved forecast. Every view update goes through showLoading, showWeather or
 * showError, which record viewState even when no view is attached.
 */
package com.obdaro.android.mln.weather.homescreen;

import com.obdaro.android.mln.app.injection.WeatherModule;
import com.obdaro.android.mln.weather.WeatherUtils;
import com.obdaro.android.mln.weather.data.CurrentWeatherState;
import com.obdaro.mlndata.channels.ChannelManager;
import com.obdaro.mlndata.channels.weather.WeatherContentChannel;
import com.obdaro.mlndata.content.uri.MlnUri;
import com.obdaro.mlndata.weather.service.WeatherService;
import com.obdaro.mlndata.weather.service.data.v1.DailyForecastData;
import com.obdaro.mlndata.weather.service.data.v1.ForecastTimeSpan;
import com.obdaro.mlndata.weather.service.data.v1.Temperature;
import com.obdaro.mlndata.weather.service.data.v1.Timestamp;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.ixrotor.android.mln.streams.adapter.ListPresenter;
import com.ixrotor.android.mln.streams.adapter.StreamAdapter;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

import org.threeten.bp.Instant;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;

import timber.log.Timber;

public class WeatherStreamPresenter
	implements ListPresenter<WeatherStreamPresenter.WeatherView>, DailyForecastInteractor.Receiver
{

	/**
	 * Starts out empty. The reference is weak, so every view call checks for null and does nothing
	 * when no view is present.
	 */
	private WeakReference<WeatherView> viewRef = new WeakReference<>(null);
	private final WeatherStreamData weatherData;
	private final ChannelManager<WeatherContentChannel> weatherManager;
	private final DailyForecastInteractor forecastInteractor;
	private final CurrentWeatherState weatherState;
	/**
	 * Only the LOADING value is read, by setVisible, to decide whether visibility is passed on to
	 * the loading animation.
	 */
	private State viewState;
	private boolean isVisible;
	private WeatherWidgetData displayableWeather;

	private enum State
	{LOADING, ERROR, SHOWING_WEATHER}

	public interface WeatherView
	{
		void setWeatherData(WeatherWidgetData data);
		void hideLoading();
		void showLoading(boolean withError);
		void animateLoading(boolean animate);
		void setWeatherLocation(String locationId);
		void launchWeatherChooser();
		void launchCurrentWeather(MlnUri uri);
		void setHasCurrentWeather(boolean has);
	}

	/**
	 * Visibility is always recorded, so a later showLoading animates correctly, but the view hears
	 * about it now only while loading.
	 */
	public void setVisible(boolean isVisible)
	{
		this.isVisible = isVisible;
		if (State.LOADING.equals(viewState))
		{
			WeatherView view = viewRef.get();
			if (view != null)
			{
				view.animateLoading(isVisible);
			}
		}
	}

	private WeatherStreamPresenter(WeatherStreamData weatherData,
		CurrentWeatherState weatherState, ChannelManager<WeatherContentChannel> weatherManager,
		DailyForecastInteractor forecastInteractor)
	{
		this.weatherData = weatherData;
		this.weatherManager = weatherManager;
		this.weatherState = weatherState;
		this.forecastInteractor = forecastInteractor;

		// There are three possible starts. A saved forecast is shown at once; otherwise a known
		// target channel is requested; otherwise the tile shows loading and waits for attachView
		// to choose a channel.
		DailyForecastData data = weatherData.getSavedForecastData();
		if (data != null)
			setWeather(data);
		else if (weatherData.targetChannelId != null)
		{
			ChannelManager.UserSubscription<WeatherContentChannel> sub = weatherManager.getSubscription(weatherData.targetChannelId);
			if (sub != null)
			{
				requestWeather(sub.channel);
			}
			else
			{
				Timber.e("Creating WeatherStreamPresenter with channel:%s that is unknown by the manager", weatherData.targetChannelId);
				showLoading();
			}
		}
		else
		{
			showLoading();
		}
	}

	public void changeLocation()
	{
		WeatherView view = viewRef.get();
		if (view != null)
			view.launchWeatherChooser();
	}

	public void launchWeatherView()
	{
		WeatherView view = viewRef.get();
		if (weatherData.weatherUri != null && view != null)
		{
			view.launchCurrentWeather(weatherData.weatherUri);
		}
	}

	@Override
	public void attachView(WeatherView view)
	{
		viewRef = new WeakReference<>(view);
		WeatherService.Units units = getTargetUnits();
		WeatherContentChannel targetChannel = getTargetChannel();
		WeatherContentChannel previousChannel = weatherData.getSavedChannel();
		// Requests again when nothing has been shown yet, when the saved channel differs from the
		// current target, or when the units changed. For example, data built in IMPERIAL after the
		// shared state switches to other units forces a new request. Otherwise the cached widget
		// data is shown again without a fetch.
		if (
			displayableWeather == null || //we haven't gotten data for this view yet
			previousChannel == null ||
			!previousChannel.getId().equals(targetChannel.getId()) || //we aren't displaying data for this channel
			!units.equals(displayableWeather.getUnits()))
		{
			requestWeather(targetChannel);
		}
		else
		{
			showWeather(displayableWeather);
		}
		// By this point either requestWeather has saved the target channel, or the saved channel
		// already matched it.
		showLocation(weatherData.getSavedChannel().getName());
		view.setHasCurrentWeather(weatherData.weatherUri != null);
	}

	@Override
	public void detach()
	{
		viewRef = new WeakReference<>(null);
		// A request cut off by cancel leaves displayableWeather null, so the next attachView asks
		// again.
		forecastInteractor.cancel();
	}

	@Override
	public Class<WeatherView> getViewType()
	{
		return WeatherView.class;
	}

	@Override
	public void onForecast(DailyForecastData data)
	{
		// A missing data object, location or location id is routed to the error display rather
		// than thrown.
		if (
			data == null ||
			data.getLocation() == null ||
			data.getLocation().getId() == null)
		{
			Timber.w("Attempting to set weather tile after success, but data is janked");
			onForecastError(new IllegalStateException("DailyForecastData is janked"));
			return;
		}

		String id = data.getLocation().getId();
		WeatherContentChannel localChannelResults = weatherData.getSavedChannel();
		// Throws IllegalStateException when the reply names a channel other than the one last
		// saved.
		Preconditions.checkState(localChannelResults != null && id.equals(localChannelResults.getId()),
			"Forecast returned for something other than the current channel");
		setWeather(data);
	}

	@Override
	public void onForecastError(Throwable e)
	{
		showError();
	}

	private WeatherService.Units getTargetUnits()
	{
		return weatherData.targetUnits == null ? weatherState.getTemperatureUnit() : weatherData.targetUnits;
	}

	private WeatherContentChannel getTargetChannel()
	{
		ChannelManager.UserSubscription<WeatherContentChannel> sub =
			weatherManager.getSubscription(weatherData.targetChannelId);
		// Falls back to the WeatherUtils choice from the shared state when the tile has no target
		// channel or the manager does not know it.
		return weatherData.targetChannelId == null || sub == null
			? WeatherUtils.resolveWeatherContentChannel(weatherState, weatherManager) :
			sub.channel;
	}

	private void requestWeather(WeatherContentChannel channel)
	{
		// The channel is saved before the request so that onForecast can match the reply's
		// location id against it. The old forecast is cleared so that a re-created presenter will
		// not show it.
		weatherData.saveChannel(channel);
		weatherData.saveForecastData(null);
		displayableWeather = null;
		forecastInteractor.getForecast(channel.getId(), this);
		showLoading();
	}

	private void setWeather(DailyForecastData data)
	{
		// ensure that the presenter is still in a state where the forecast is for the current channel
		WeatherContentChannel channel = weatherData.getSavedChannel();
		Preconditions.checkState(channel != null && channel.getId().equals(data.getLocation().getId()));
		// save the forecast data in case of presenter re-creations
		weatherData.saveForecastData(data);
		// Uses the same rule as getTargetUnits: the tile's own units take priority over the
		// app-wide setting.
		WeatherService.Units units = weatherData.targetUnits != null ? weatherData.targetUnits : weatherState.getTemperatureUnit();
		WeatherWidgetData widgetData = new WeatherWidgetData(
			data.getLocation().getName(),
			units,
			parseConditions(data, units),
			parseDailyForecasts(data, units));
		this.displayableWeather = widgetData;
		showWeather(widgetData);
	}

	private WeatherWidgetData.Conditions parseConditions(DailyForecastData data, WeatherService.Units units)
	{
		Temperature liveTemp = data.getTemperature();
		String label = data.getConditions().getLabel();
		int temp = liveTemp.tempForUnit(units);
		Optional<Integer> high = Optional.absent();
		Optional<Integer> low = Optional.absent();
		// Today's high and low come from the first daily span, and each stays absent when the list
		// is empty or the span lacks that value.
		ForecastTimeSpan span = Iterables.getFirst(data.getDailyForecasts(), null);
		if (span != null)
		{
			if (span.getHighTemperature() != null)
			{
				high = Optional.of(span.getHighTemperature().tempForUnit(units));
			}
			if (span.getLowTemperature() != null)
			{
				low = Optional.of(span.getLowTemperature().tempForUnit(units));
			}
		}
		return new WeatherWidgetData.Conditions(
			data.getConditions().getIcon().getUrl(),
			label,
			temp,
			high,
			low);
	}

	private List<WeatherWidgetData.Forecast> parseDailyForecasts(DailyForecastData data, WeatherService.Units units)
	{
		ImmutableList.Builder<WeatherWidgetData.Forecast> forecasts = ImmutableList.builder();
		for (ForecastTimeSpan span : data.getDailyForecasts())
		{
			Timestamp timestamp = span.getTimestamp();
			// Each day is placed in its forecast's own UTC offset, given in seconds. It is then
			// formatted as a short weekday name and upper-cased with Locale.US, which gives labels
			// such as MON in an English locale.
			ZonedDateTime canon = ZonedDateTime.ofInstant(Instant.ofEpochMilli(timestamp.getEpoch()), ZoneOffset.ofTotalSeconds(timestamp.getTimezoneOffset()));
			String time = canon.format(DateTimeFormatter.ofPattern("EEE")).toUpperCase(Locale.US);
			String icon = span.getConditions().getIcon().getUrl();
			Temperature high = span.getHighTemperature();
			// A day without a high temperature shows its low instead.
			if (high == null)
			{
				high = span.getLowTemperature();
			}
			int temp = high.tempForUnit(units);
			forecasts.add(new WeatherWidgetData.Forecast(time, temp, icon));
		}
		return forecasts.build();
	}

	private void showLocation(String location)
	{
		// Long names that contain a comma are cut at the first comma. "Springfield, IL" (15
		// characters) becomes "Springfield", while "Rome, IT" (8 characters) stays whole.
		if (location.length() > 10 && location.contains(","))
			location = location.split(",")[0];
		WeatherView view = viewRef.get();
		if (view != null)
		{
			view.setWeatherLocation(location);
		}
	}

	private void showLoading()
	{
		viewState = State.LOADING;
		WeatherView view = viewRef.get();
		if (view != null)
		{
			// Clears any shown data before entering the non-error loading state.
			view.setWeatherData(null);
			view.showLoading(false);
			view.animateLoading(isVisible);
		}
	}

	private void showWeather(WeatherWidgetData data)
	{
		viewState = State.SHOWING_WEATHER;
		WeatherView view = viewRef.get();
		if (view != null)
		{
			view.hideLoading();
			view.animateLoading(false);
			view.setWeatherData(data);
		}
	}

	private void showError()
	{
		viewState = State.ERROR;
		WeatherView view = viewRef.get();
		if (view != null)
		{
			view.animateLoading(false);
			view.setWeatherData(null);
			// Passing true selects the error form of the loading state; the animation is stopped
			// before it is shown.
			view.showLoading(true);
		}
	}


	public static class Factory
		implements StreamAdapter.PresenterFactory<WeatherStreamData, WeatherView, WeatherStreamPresenter>
	{

		private final WeatherModule module;
		private final ChannelManager.Mutable<WeatherContentChannel> weatherManager;

		public Factory(WeatherModule module, ChannelManager.Mutable<WeatherContentChannel> weatherManager)
		{
			this.module = module;
			this.weatherManager = weatherManager;
		}

		@Override
		public WeatherStreamPresenter createPresenter(WeatherStreamData data)
		{
			// Each presenter gets its own DailyForecastInteractor.Impl, so cancelling one on
			// detach does not affect the others.
			return new WeatherStreamPresenter(data, module.getState(), weatherManager,
				new DailyForecastInteractor.Impl(module.getService()));
		}

		@Override
		public boolean canCreate(WeatherStreamData data)
		{
			// Accepts every WeatherStreamData.
			return true;
		}
	}

}
