/*
 * Holds the app-wide weather settings. The user-picked channel id and the temperature units are
 * kept both in fields and in SharedPreferences, so they outlive this object. The resolved location
 * channel and the fallback channel live only in memory. The constructor seeds the fields from
 * preferences, and each setter updates its field at once and then queues the preference write with
 * apply().
 */
package com.obdaro.android.mln.weather.data;

import android.content.SharedPreferences;

import com.obdaro.mlndata.channels.weather.WeatherContentChannel;
import com.obdaro.mlndata.weather.service.WeatherService;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import timber.log.Timber;

public class ApplicationWeatherState implements CurrentWeatherState
{

	public static final String TAG = "ApplicationWeatherState";
	private static final String PREFS_CURRENT_CHANNEL = TAG + ".PREFS_CURRENT_CHANNEL";
	private static final String PREFS_TEMPERATURE_UNITS = TAG + ".PREFS_TEMPERATURE_UNITS";

	private final SharedPreferences prefs;
	private Optional<String> activeChannelId = Optional.absent();
	private Optional<WeatherContentChannel> resolvedLocationChannel;
	private WeatherContentChannel defaultWxChannel;
	private WeatherService.Units units;

	public ApplicationWeatherState(final SharedPreferences prefs,
		final Optional<WeatherContentChannel> resolvedLocationChannel,
		final WeatherContentChannel fallbackWeather)
	{
		this.prefs = prefs;
		// A missing preference yields null, which becomes an absent Optional.
		activeChannelId = Optional.fromNullable(prefs.getString(PREFS_CURRENT_CHANNEL, null));
		this.resolvedLocationChannel = resolvedLocationChannel;
		// Fails fast with a NullPointerException here, so getDefaultChannel never returns null.
		defaultWxChannel = Preconditions.checkNotNull(fallbackWeather,	"Default weather channel cannot be null");
		// With no saved value the units default to IMPERIAL, and the saved string is read back as
		// a constant name.
		units = WeatherService.Units.valueOf(prefs.getString(PREFS_TEMPERATURE_UNITS, WeatherService.Units.IMPERIAL.name()));
	}

	@Override
	public Optional<String> getUserActivatedChannelId()
	{
		return activeChannelId;
	}

	@Override
	public Optional<WeatherContentChannel> getResolvedLocationChannel()
	{
		return resolvedLocationChannel;
	}

	@Override
	public WeatherService.Units getTemperatureUnit()
	{
		return units;
	}

	@Override
	public WeatherContentChannel getDefaultChannel()
	{
		return defaultWxChannel;
	}

	@Override
	public void activateResolvedLocationChannel()
	{
		activeChannelId = Optional.absent();
		// The key is removed rather than overwritten, so the next constructor also reads the id as
		// absent.
		prefs.edit().remove(PREFS_CURRENT_CHANNEL).apply();
	}

	@Override
	public void setChannelToActive(final WeatherContentChannel channel)
	{
		activeChannelId = Optional.of(channel.getId());
		prefs.edit().putString(PREFS_CURRENT_CHANNEL, channel.getId()).apply();
	}

	@Override
	public void setResolvedLocationChannel(WeatherContentChannel channel)
	{
		// Checks that this runs on the main thread. The value is not written to preferences, so it
		// is lost when this object is rebuilt.
		com.obdaro.android.tools.data.Preconditions.checkOnMainThread();
		Timber.i("ResolvedLocationChannel being set to %s", channel);
		// A null channel is stored as absent.
		resolvedLocationChannel = Optional.fromNullable(channel);
	}

	@Override
	public void setTemperatureUnit(WeatherService.Units units)
	{
		this.units = units;
		prefs.edit().putString(PREFS_TEMPERATURE_UNITS, units.toString()).apply();
	}

}
