/*
 * Creates a geo-IP lookup from a JSON provider list with GeoIpLookupFactory and asks it for the
 * user's compliance area over the ServedJson canned network. A provider with both a key and a host
 * makes one request, and its served answer maps to CCPA. A null config, or a provider without a
 * key, gives UNKNOWN without any request.
 */
package com.obdaro.mlndata.compliance.geoip;

import com.obdaro.mlndata.compliance.Compliance;
import com.obdaro.mlndata.network.OkNetwork;
import com.obdaro.mlndata.network.util.OkUtil;
import com.obdaro.mlndata.weather.service.ServedJson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import static org.junit.Assert.assertEquals;

/** Robolectric only because RxJava's timeout scheduler probes Android system properties. */
@RunWith(RobolectricTestRunner.class)
public class GeoIpLookupTest {

	private final List<Request> seen = new ArrayList<>();
	private final OkNetwork network = ServedJson.network(seen);

	private Compliance lookup(String config) {
		return GeoIpLookupFactory.create(network, config, OkUtil.gson()).lookupComplianceAreas().toBlocking().single();
	}

	@Test
	public void theConfiguredProviderPlacesTheUserInACcpaState() {
		assertEquals(Compliance.CCPA,
				lookup("[{\"provider\":\"naviga\",\"config\":{\"apiKey\":\"K\",\"host\":\"geo.example\"}}]"));
		// The configured key travels as the auth query parameter on the configured host's lookup
		// path.
		assertEquals("https://geo.example/lookup?auth=K", seen.get(0).url().toString());
	}

	@Test
	public void noUsableProviderGivesUnknown() {
		assertEquals(Compliance.UNKNOWN, lookup(null));
		assertEquals(Compliance.UNKNOWN, lookup("[{\"provider\":\"naviga\",\"config\":{\"host\":\"geo.example\"}}]"));
		// Neither unusable config made a request.
		assertEquals(0, seen.size());
	}
}
