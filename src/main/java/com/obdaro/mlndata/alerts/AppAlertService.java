/*
 * Loads one JSON alert document from a configured URL and passes it on only while its live flag is
 * set. getAppAlert fetches the URL through OkNetwork, converts the response into AppAlert via
 * OkUtil, and drops a document that is not live, so a subscriber sees either one alert or nothing.
 */
package com.obdaro.mlndata.alerts;

import com.obdaro.mlndata.network.OkNetwork;
import com.obdaro.mlndata.network.util.OkUtil;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import rx.Observable;

/**
 * Fetches the app's "live tile": an app-wide alert the station publishes at the
 * {@code LIVE_TILE_URL} setting, shown on the home screen while it is live.
 */
public class AppAlertService {

	/** The live-tile document. */
	public static class AppAlert {
		@Expose
		@SerializedName("title")
		String title;
		@Expose
		@SerializedName("severity")
		String severity;
		@Expose
		@SerializedName("uri")
		String uri;
		/**
		 * When the JSON lacks this key it stays false, so the document is filtered out.
		 */
		@Expose
		@SerializedName("live")
		boolean live;

		public String getTitle() {
			return title;
		}

		/** The severity name the banner is styled by; may be null. */
		public String getSeverity() {
			return severity;
		}

		/** An MLN uri or web URL the alert opens; may be null. */
		public String getUri() {
			return uri;
		}

		public boolean isLive() {
			return live;
		}
	}

	private final OkNetwork network;
	private final String liveTileUrl;

	/** @param liveTileUrl the live-tile document's URL; null when the app has none. */
	public AppAlertService(OkNetwork network, String liveTileUrl) {
		this.network = network;
		this.liveTileUrl = liveTileUrl;
	}

	/** Emits the alert when one is live; completes empty when none is, or the app has no URL. */
	public Observable<AppAlert> getAppAlert() {
		// A null or empty URL skips the network entirely and completes without emitting.
		if (liveTileUrl == null || liveTileUrl.isEmpty()) {
			return Observable.empty();
		}
		return network.getUrl(liveTileUrl)
				.compose(OkUtil.responseAsType(AppAlert.class))
				.filter(AppAlert::isLive);
	}
}
