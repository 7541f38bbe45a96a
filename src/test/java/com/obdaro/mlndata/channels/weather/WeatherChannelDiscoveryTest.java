package com.obdaro.mlndata.channels.weather;

import com.obdaro.mlndata.weather.service.ServedJson;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class WeatherChannelDiscoveryTest {

	private final List<Request> seen = new ArrayList<>();
	private final WeatherChannelDiscovery discovery =
			new WeatherChannelDiscovery(ServedJson.network(seen), "discover.example", "ids.example");

	@Test
	public void geoLookupEmitsTheServedChannelsNearestFirst() {
		// Coordinates are written with four decimals, so -89.65 becomes -89.6500 in the query.
		List<WeatherContentChannel> near = discovery.lookupChannelByGeo(39.78, -89.65).toList().toBlocking().single();

		assertEquals("https://discover.example/channels/v1/wx/geo?lat=39.7800&lon=-89.6500", seen.get(0).url().toString());
		assertEquals(2, near.size());
		assertEquals("ch1", near.get(0).getId());
		assertTrue(near.get(0).isPushEnabled());
		assertEquals("wx/ch1/alerts", near.get(0).getChannelFeed());
		assertNull(near.get(1).getChannelFeed());
	}

	@Test
	public void idLookupUsesTheIdHostAndUnknownIdsFail() {
		assertEquals("ch2", discovery.lookupChannelById("ch2").toBlocking().single().getId());
		assertEquals("https://ids.example/channels/v1/wx/ch2", seen.get(0).url().toString());
		// materialize turns the outcome into Notifications. The first one is not an onNext, so the
		// unknown id ended before emitting any channel.
		assertFalse(discovery.lookupChannelById("gone").materialize().toBlocking().first().isOnNext());
	}

	@Test
	public void defaultChannelsAreReadFromAListOrAnObjectByKind() {
		String one = "{\"id\":\"d1\",\"name\":\"Home\",\"pushEnabled\":true,\"latitude\":1.5,\"longitude\":2.5}";
		assertEquals(new WeatherContentChannel("d1", null, false, null, 0, 0),
				discovery.extractChannelsFromDefaultsJson("[" + one + "]").toBlocking().first());
		// The object form, keyed by kind, yields exactly one channel, and that channel keeps the
		// served latitude.
		WeatherContentChannel byKind = discovery.extractChannelsFromDefaultsJson("{\"wx\":" + one + "}").toBlocking().single();
		assertEquals(1.5, byKind.getLatitude(), 0);
		// Parsing defaults makes no request.
		assertTrue(seen.isEmpty());
	}
}
