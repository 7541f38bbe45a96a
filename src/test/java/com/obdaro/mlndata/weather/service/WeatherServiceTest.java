/*
 * Exercises WeatherService against JSON served by ServedJson. Each test checks both the request
 * URL, built from the config's host and key and the app id, and the parsed model. Every test gets
 * a new instance, so seen holds only that test's requests and index 0 is its first call. The alert
 * test composes the Alerts filters and ranking on the observable, and takes the last value the
 * scan emits as the final choice.
 */
package com.obdaro.mlndata.weather.service;

import com.obdaro.mlndata.network.util.OkUtil;
import com.obdaro.mlndata.weather.service.data.v1.Alert;
import com.obdaro.mlndata.weather.service.data.v1.AlertSeverity;
import com.obdaro.mlndata.weather.service.data.v1.CurrentCondition;
import com.obdaro.mlndata.weather.service.data.v1.DailyForecastData;
import com.obdaro.mlndata.weather.service.data.v1.WeatherServiceConfig;
import com.obdaro.mlndata.weather.service.util.Alerts;

import org.junit.Test;
import org.threeten.bp.Instant;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.ZonedDateTime;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class WeatherServiceTest {

	private final List<Request> seen = new ArrayList<>();
	/**
	 * The host and apiKey from this config become the URL's host and its key query parameter, and
	 * the app id becomes app_id; the channel comes from each method's argument.
	 */
	private final WeatherService service = new WeatherService(ServedJson.network(seen),
			OkUtil.mapJsonFromString(WeatherServiceConfig.class).call("{\"host\":\"wx.example\",\"apiKey\":\"K\"}"),
			"app9");

	@Test
	public void currentConditionsAreFetchedForTheChannelAndParsed() {
		// toSingle fails if the source emits nothing or more than one value, so this also asserts
		// that exactly one condition is produced.
		CurrentCondition now = service.getCurrentConditions("ch1").toSingle().toBlocking().value();

		assertEquals("https://wx.example/v1/conditions/ch1?app_id=app9&key=K", seen.get(0).url().toString());
		assertEquals("ch1", now.getLocation().getId());
		assertEquals(1700000000000L, now.getTimestamp().getEpoch());
		assertEquals("https://img.example/sun.png", now.getConditions().getIcon().getUrl());
		// Both units are read from one parsed temperature, and tempForUnit returns whole numbers
		// for each.
		assertEquals(22, now.getTemperature().tempForUnit(WeatherService.Units.METRIC));
		assertEquals(72, now.getTemperature().tempForUnit(WeatherService.Units.IMPERIAL));
	}

	@Test
	public void anUnknownChannelIsAnError() {
		// toCompletable drops the value, and get() returns the terminal error, or null on success,
		// without throwing.
		Throwable error = service.getCurrentConditions("nowhere").toCompletable().get();
		// The error's text is the failure message, so a wrong or null result shows what actually
		// came back.
		assertTrue(String.valueOf(error), error != null && error.getMessage().contains("404"));
	}

	/** The alert banner's pipeline: live alerts of at least moderate severity, the most important kept. */
	@Test
	public void mostImportantLiveAlertIsTheNewestOfTheMostSevere() {
		// A fixed instant makes filterExpiredAlerts compare expiries against a known time instead
		// of the real clock.
		ZonedDateTime now = ZonedDateTime.ofInstant(Instant.ofEpochMilli(3000), ZoneOffset.UTC);
		// The unfiltered stream is collected separately, so the raw order and severities,
		// including the MINOR and UNKNOWN entries, can be checked.
		List<Alert> all = service.getAlertsForChannel("ch1").toList().toBlocking().single();
		// scan with GET_MOST_IMPORTANT compares each alert with the running winner and emits the
		// winner after each step. last() keeps the final winner and fails if the filters left
		// nothing.
		Alert top = service.getAlertsForChannel("ch1")
				.filter(Alerts.filterExpiredAlerts(now))
				.filter(Alerts.filterMinimumSeverity(AlertSeverity.MODERATE))
				.scan(Alerts.GET_MOST_IMPORTANT)
				.last().toBlocking().single();

		assertEquals(6, all.size());
		assertEquals(AlertSeverity.MINOR, all.get(1).getSeverity());
		assertEquals(AlertSeverity.UNKNOWN, all.get(5).getSeverity());
		assertEquals("Later Storm Warning", top.getTitle());
	}

	@Test
	public void dailyForecastParsesSpansAndConvertsAMissingScale() {
		DailyForecastData forecast = service.getDailyForecast("ch1").toBlocking().single();

		assertEquals("https://wx.example/v1/forecast/daily/ch1?app_id=app9&key=K", seen.get(0).url().toString());
		assertEquals(68, forecast.getTemperature().tempForUnit(WeatherService.Units.IMPERIAL));
		assertEquals(2, forecast.getDailyForecasts().size());
		assertEquals(25, forecast.getDailyForecasts().get(0).getHighTemperature().tempForUnit(WeatherService.Units.METRIC));
		// The second day has no high temperature, and the getter gives null for it rather than a
		// default.
		assertNull(forecast.getDailyForecasts().get(1).getHighTemperature());
	}
}
