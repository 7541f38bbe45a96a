/*
 * Verifies that PushService.Impl registers a device by posting one JSON body with the token, app
 * id, enabled flag, weather channels and the app's version data. ServedJson records every request,
 * so the test reads the body back from the captured request and needs no server to decode it.
 */
package com.obdaro.mlndata.push;

import com.obdaro.mlndata.push.data.v2.AppVpd;
import com.obdaro.mlndata.weather.service.ServedJson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class PushServiceTest {

	@Test
	public void registrationPostsTheDeviceAndItsSubscribedChannels() throws Exception {
		List<Request> seen = new ArrayList<>();
		PushService service = new PushService.Impl(ServedJson.network(seen), "push.example", "app9", "tok",
				"uuid-1", new AppVpd("v5.09.02", "dev", "35", "15"));

		// get() waits for the update to finish, so the request has been recorded before it is
		// inspected below.
		assertNull(service.update(true, List.of("t1"), List.of("w1", "w2")).get());

		Request request = seen.get(0);
		assertEquals("POST https://push.example/v2/register", request.method() + " " + request.url());
		Buffer body = new Buffer();
		// An OkHttp RequestBody can only be read by writing it to a sink, so it is copied into an
		// okio Buffer first.
		request.body().writeTo(body);
		JsonObject json = JsonParser.parseString(body.readUtf8()).getAsJsonObject();
		assertEquals("tok", json.get("token").getAsString());
		assertEquals("app9", json.get("app_id").getAsString());
		assertEquals(true, json.get("enabled").getAsBoolean());
		// The weather channels keep their given order as a JSON array; the other list passed to
		// update is not checked here.
		assertEquals("[\"w1\",\"w2\"]", json.get("weather").toString());
		assertEquals("v5.09.02", json.getAsJsonObject("vpd").get("app_version").getAsString());
	}
}
