package com.obdaro.mlndata.applist;

import com.obdaro.mlndata.applist.data.AppDescription;
import com.obdaro.mlndata.applist.data.LoginResponse;
import com.obdaro.mlndata.network.OkNetwork;
import com.obdaro.mlndata.network.util.OkUtil;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import rx.Observable;

/**
 * Utilities for getting all the Apps.
 */
public class AppList {

	private static final String BASE_APP_LOGIN_URL = "https://ws.api-host" +
			".example/mln_apps/1/get_apps_for_email";

	/**
	 * Gets all apps reachable for a give user.
	 *
	 * @param net      The network.
	 * @param email    The user's email.
	 * @param password The use's password.
	 * @return An observable emitting a sequence of AppDescriptions.
	 */
	public static Observable<AppDescription> getApps(OkNetwork net, String email, String
			password) {
		// A null or empty email fails fast with IllegalArgumentException before any request is
		// made.
		Preconditions.checkArgument(!Strings.isNullOrEmpty(email));
		// The constant URL always parses, so requireNonNull only guards the nullable return type.
		final HttpUrl url = Objects.requireNonNull(HttpUrl.parse(BASE_APP_LOGIN_URL));
		// Each app in the response is emitted separately; any failure, including network and parse
		// errors, becomes a LoginFailedException.
		return net.execute(new Request.Builder()
				.url(url)
				.post(AuthRequest.from(OkUtil.gson(), email, password))
				.build())
				.compose(OkUtil.responseAsType(LoginResponse.class))
				.flatMap(response -> Observable.from(response.getApps()))
				.onErrorResumeNext(thr -> Observable.error(new LoginFailedException("Unable to " +
						"get app list", thr)));
	}

	/** A request for login. */
	private static class AuthRequest {
		/**
		 * Creates a okhttp request body.
		 * @param g The gson for creating the message.
		 * @param email The user's email.
		 * @param password The use's password.
		 * @return A request body.
		 */
		private static RequestBody from(Gson g, String email, String password) {
			// Both fields carry @Expose, so they are written even by a Gson that requires it.
			final String payload = g.toJson(new AuthRequest(email, password));
			return RequestBody.create(MediaType.parse("application/json"), payload);
		}

		/** The emailed used for this request. */
		@SerializedName("email")
		@Expose
		String username;
		/** the password for this request. */
		@SerializedName("pw")
		@Expose
		String password;

		/**
		 * Creates the request.
		 * @param email The user's email.
		 * @param password The use's password.
		 */
		private AuthRequest(String email, String password) {
			this.username = email;
			this.password = password;
		}
	}

	/** The exception signaling login failed. */
	public static class LoginFailedException extends Exception {
		/**
		 * @param detailMessage The exception message.
		 * @param e The root causing exception.
		 */
		LoginFailedException(String detailMessage, Throwable e) {
			super(detailMessage, e);
		}
	}
}
