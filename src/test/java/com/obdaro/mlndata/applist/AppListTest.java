/*
 * Checks AppList.getApps against the ServedJson canned network, which records each request. The
 * login goes out as a POST and each app in the answer is emitted on its own. Any network failure
 * surfaces as LoginFailedException.
 */
package com.obdaro.mlndata.applist;

import com.obdaro.mlndata.applist.data.AppDescription;
import com.obdaro.mlndata.weather.service.ServedJson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Robolectric only because RxJava's flatMap buffers probe Android system properties. */
@RunWith(RobolectricTestRunner.class)
public class AppListTest {

	@Test
	public void eachAppOfTheLoginIsEmitted() {
		List<Request> seen = new ArrayList<>();
		// toList gathers every emission, so the size is the number of apps in the served answer.
		List<AppDescription> apps = AppList.getApps(ServedJson.network(seen), "a@b.example", "pw")
				.toList().toBlocking().single();

		assertEquals("POST", seen.get(0).method());
		assertEquals(2, apps.size());
		assertEquals("1350", apps.get(0).getId());
		assertEquals("https://img.example/5.png", apps.get(0).getIconUrl());
		assertEquals("Channel 9", apps.get(1).getName());
	}

	@Test
	public void anyFailureIsALoginFailure() {
		// Because the interceptor throws, every call fails before it leaves the client.
		OkHttpClient refusing = new OkHttpClient.Builder().addInterceptor(chain -> {
			throw new java.io.IOException("offline");
		}).build();
		Throwable error = AppList.getApps(new com.obdaro.mlndata.network.OkNetwork(refusing), "a@b.example", "pw")
				.toCompletable().get();
		assertTrue(String.valueOf(error), error instanceof AppList.LoginFailedException);
	}
}
