/*
 * Drives the forecast page over a view's lifetime: attachView shows the forecast at once and
 * subscribes to state changes, and detachView drops both the view and the subscription.
 * showForecast is the only path to the view. It uses the pinned id or the one WeatherUtils
 * resolves from the state, asks the service for the page URL in the state's units, and turns an
 * IllegalArgumentException into showError.
 */
package com.obdaro.android.mln.weather.forecast;

import com.obdaro.android.mln.weather.WeatherUtils;
import com.obdaro.android.mln.weather.data.CurrentWeatherState;
import com.obdaro.android.mln.weather.data.ObservableWeatherState;
import com.obdaro.mlndata.weather.service.WeatherService;

import rx.Subscription;
import timber.log.Timber;

/**
 * Drives the forecast page: works out which channel to show (the one given, else the state's
 * current channel), asks the weather service for that channel's forecast page in the current
 * units, and shows it again whenever the weather state changes while a view is attached.
 */
public class WeatherForecastPresenter
{
	public interface View
	{
		void displayForecastForUrl(String url);

		void showError(String error);
	}

	private final ObservableWeatherState state;
	private final WeatherService service;
	/**
	 * Stays null unless setChannelId is called, and null means the channel follows the state.
	 */
	private String channelId;
	private View view;
	private Subscription stateSubscription;

	public WeatherForecastPresenter(ObservableWeatherState state, WeatherService service)
	{
		this.state = state;
		this.service = service;
	}

	/** Pins the page to one channel instead of the state's current one. */
	public void setChannelId(String channelId)
	{
		this.channelId = channelId;
		if (view != null)
		{
			// An id set before attachView is shown on attach instead, since showForecast does
			// nothing without a view.
			showForecast(state);
		}
	}

	public void attachView(View view)
	{
		this.view = view;
		// The first display uses the state object directly, without waiting for an emission.
		showForecast(state);
		if (stateSubscription != null)
		{
			// Dropping any earlier subscription keeps a second attachView without detachView from
			// showing each change twice.
			stateSubscription.unsubscribe();
		}
		stateSubscription = state.getAsObservable().subscribe(this::showForecast,
			e -> Timber.w(e, "Weather state updates failed"));
	}

	public void detachView()
	{
		view = null;
		if (stateSubscription != null)
		{
			stateSubscription.unsubscribe();
			stateSubscription = null;
		}
	}

	private void showForecast(CurrentWeatherState current)
	{
		if (view == null)
		{
			return;
		}
		// Example: when the state changes while a channel id is pinned, the same channel is shown
		// again, in the new units.
		String id = channelId != null ? channelId : WeatherUtils.resolveWeatherChannelId(current);
		try
		{
			view.displayForecastForUrl(service.getForecastPageUrl(id, current.getTemperatureUnit()));
		}
		catch (IllegalArgumentException e)
		{
			Timber.w(e, "No forecast page for channel %s", id);
			view.showError(e.getMessage());
		}
	}
}
