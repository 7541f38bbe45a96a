/*
 * Defines the read and write contract for the weather settings. Values that may be unset, the
 * user's chosen channel id and the location channel, come back as Guava Optional.
 * setChannelToActive and activateResolvedLocationChannel are the two ways to change which channel
 * is current. The units are a WeatherService.Units value, and WeatherUnitMapper stores its name.
 */
package com.obdaro.android.mln.weather.data;

import com.obdaro.mlndata.channels.weather.WeatherContentChannel;
import com.obdaro.mlndata.weather.service.WeatherService;
import com.google.common.base.Optional;

/**
 * The app's weather choices: the channel the user picked (absent means "follow my location"), the
 * channel resolved from the device's location, the fallback channel, and the temperature units.
 */
public interface CurrentWeatherState
{
	Optional<String> getUserActivatedChannelId();

	Optional<WeatherContentChannel> getResolvedLocationChannel();

	WeatherService.Units getTemperatureUnit();

	WeatherContentChannel getDefaultChannel();

	/** Drops the user's pick so the resolved location channel is used again. */
	void activateResolvedLocationChannel();

	void setChannelToActive(WeatherContentChannel channel);

	void setResolvedLocationChannel(WeatherContentChannel channel);

	void setTemperatureUnit(WeatherService.Units units);
}
