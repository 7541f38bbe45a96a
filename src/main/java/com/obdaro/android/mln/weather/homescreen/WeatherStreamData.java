/*
 * Describes one weather tile in a stream. The target URI, channel id and units given at
 * construction are fixed, and the tile id is derived from them. The channel and forecast the
 * presenter last used are also stored here, so a presenter rebuilt for the same tile can reuse
 * them instead of fetching again.
 */
package com.obdaro.android.mln.weather.homescreen;

import com.obdaro.mlndata.channels.weather.WeatherContentChannel;
import com.obdaro.mlndata.content.uri.MlnUri;
import com.obdaro.mlndata.weather.service.WeatherService;
import com.obdaro.mlndata.weather.service.data.v1.DailyForecastData;
import com.google.common.base.Strings;
import com.ixrotor.android.mln.streams.adapter.StreamData;

public class WeatherStreamData implements StreamData, StreamData.Spannable
{
	public static final String TAG = "WeatherStreamData";
	private static final String CURRENT_WEATHER_CHANNEL_ID = TAG + ".CURRENT_WEATHER_CHANNEL_ID:";
	/**
	 * Computed once from targetChannelId and targetUnits, so tiles with the same target share an
	 * id.
	 */
	private final String dataId;
	public final MlnUri weatherUri;
	public final String targetChannelId;
	public final WeatherService.Units targetUnits;
	private WeatherContentChannel channel;
	private DailyForecastData forecastData;

	public WeatherStreamData(MlnUri uri, String targetChannelId, WeatherService.Units units)
	{
		weatherUri = uri;
		this.targetChannelId = targetChannelId;
		this.targetUnits = units;
		dataId = createId();
	}

	@Override
	public boolean isWide()
	{
		return true;
	}

	@Override
	public String getId()
	{
		return dataId;
	}

	public void saveChannel(WeatherContentChannel channel)
	{
		this.channel = channel;
	}

	public WeatherContentChannel getSavedChannel()
	{
		return channel;
	}

	public void saveForecastData(DailyForecastData forecastData)
	{
		this.forecastData = forecastData;
	}

	public DailyForecastData getSavedForecastData()
	{
		return forecastData;
	}

	/**
	 * Joins the channel id and the units' string, skipping whichever is null. For example, "abc"
	 * with null units gives "abc". When both are null, the id falls back to the fixed
	 * CURRENT_WEATHER_CHANNEL_ID string.
	 */
	private String createId()
	{
		StringBuilder builder = new StringBuilder();
		if (targetChannelId != null)
		{
			builder.append(targetChannelId);
		}
		if (targetUnits != null)
		{
			builder.append(targetUnits);
		}

		String id = builder.toString();
		if (Strings.isNullOrEmpty(id))
		{
			id = CURRENT_WEATHER_CHANNEL_ID;
		}
		return id;
	}
}
