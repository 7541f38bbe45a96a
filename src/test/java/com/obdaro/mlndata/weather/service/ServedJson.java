/*
 * Supplies OkNetwork instances whose OkHttp client never reaches the network. A single interceptor
 * answers every call from classpath resources and appends the request to the caller's list. Tests
 * read that list afterwards to check URLs, methods and bodies.
 */
package com.obdaro.mlndata.weather.service;

import com.obdaro.mlndata.network.OkNetwork;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Test network whose every request is answered from the test resource {@code /served<path>.json}
 * (404 when there is none); each request is recorded.
 */
public final class ServedJson {

	private ServedJson() {
	}

	public static OkNetwork network(List<Request> seen) {
		// The interceptor returns a response without calling chain.proceed, which ends the chain,
		// so no connection is ever opened.
		return new OkNetwork(new OkHttpClient.Builder().addInterceptor(chain -> {
			final Request request = chain.request();
			// The request is recorded before the resource lookup, so requests that end in a 404
			// also appear in the list.
			seen.add(request);
			final Response.Builder response = new Response.Builder().request(request).protocol(Protocol.HTTP_1_1);
			// The encoded path is used as it stands: a request to /v1/conditions/ch1 looks up
			// /served/v1/conditions/ch1.json. The query string plays no part in the lookup.
			try (InputStream in = ServedJson.class.getResourceAsStream("/served" + request.url().encodedPath() + ".json")) {
				if (in == null) {
					// The empty body keeps the response well formed for callers that read it.
					return response.code(404).message("Not Found").body(ResponseBody.create(null, "")).build();
				}
				final String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				return response.code(200).message("OK")
						.body(ResponseBody.create(MediaType.parse("application/json"), body)).build();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}).build());
	}
}
