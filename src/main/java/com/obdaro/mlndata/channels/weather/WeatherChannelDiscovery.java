/*
 * Builds HTTPS URLs under channels/v1/wx on one of two hosts and turns each JSON array answer into
 * a stream of WeatherContentChannel, one emission per element. Every lookup is deferred, so no URL
 * is built and no request starts until subscription. Each new subscription makes a fresh request.
 * The defaults path parses a string instead of calling the network, walking arrays and objects
 * recursively.
 */
package com.obdaro.mlndata.channels.weather;

import com.obdaro.mlndata.channels.lookups.ChannelGeoLookup;
import com.obdaro.mlndata.channels.lookups.ChannelIdLookup;
import com.obdaro.mlndata.network.OkNetwork;
import com.obdaro.mlndata.network.util.OkUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.HttpUrl;
import rx.Observable;

/**
 * Finds weather channels: near a place or by name (a town or postal code) on the discovery host,
 * by id on the id-lookup host, and in the app's {@code DEFAULT_CHANNELS} setting. Every service
 * call answers a JSON list of channels.
 */
public class WeatherChannelDiscovery implements ChannelIdLookup<WeatherContentChannel>,
		ChannelGeoLookup<WeatherContentChannel> {

	private final OkNetwork network;
	private final String discoverHost;
	private final String idLookupHost;

	/**
	 * @param discoverHost the host searched by place and name, without scheme.
	 * @param idLookupHost the host channels are resolved on by id, without scheme.
	 */
	public WeatherChannelDiscovery(OkNetwork network, String discoverHost, String idLookupHost) {
		this.network = network;
		this.discoverHost = discoverHost;
		this.idLookupHost = idLookupHost;
	}

	@Override
	public Observable<WeatherContentChannel> lookupChannelByGeo(double latitude, double longitude) {
		// Locale.US keeps the decimal separator a dot on every device, and four decimals round the
		// value, so 40.712776 is sent as "40.7128".
		return Observable.defer(() -> fetch(base(discoverHost).addPathSegment("geo")
				.addQueryParameter("lat", String.format(Locale.US, "%.4f", latitude))
				.addQueryParameter("lon", String.format(Locale.US, "%.4f", longitude))
				.build()));
	}

	/** Emits the channels matching a free-text query or postal code, best match first. */
	public Observable<WeatherContentChannel> lookupChannelByName(String query) {
		// addQueryParameter percent-encodes the text, so "new york" is sent as q=new%20york.
		return Observable.defer(() -> fetch(base(discoverHost).addPathSegment("search")
				.addQueryParameter("q", query)
				.build()));
	}

	@Override
	public Observable<WeatherContentChannel> lookupChannelById(String id) {
		// The id is one encoded path segment, so a slash inside it is not a separator. take(1)
		// keeps only the first channel of the answer and then ends the stream.
		return Observable.defer(() -> fetch(base(idLookupHost).addPathSegment(id).build())).take(1);
	}

	/**
	 * Reads the channels of the {@code DEFAULT_CHANNELS} setting, with no network: a list of
	 * channels, one channel, or an object whose values are either (keyed by channel kind).
	 */
	public Observable<WeatherContentChannel> extractChannelsFromDefaultsJson(String json) {
		// Parsing runs on subscription, so malformed JSON reaches the subscriber as onError
		// instead of being thrown by this call.
		return Observable.defer(() -> {
			final List<WeatherContentChannel> channels = new ArrayList<>();
			collect(JsonParser.parseString(json), channels);
			return Observable.from(channels);
		});
	}

	/**
	 * Depth-first walk. Arrays and objects without an "id" key are descended in order, an object
	 * with "id" is read as one channel and not searched further, and primitives and JSON null are
	 * skipped. For example {"a":[c1,c2],"b":c3} yields c1, c2, c3.
	 */
	private static void collect(JsonElement element, List<WeatherContentChannel> into) {
		if (element.isJsonArray()) {
			for (JsonElement item : element.getAsJsonArray()) {
				collect(item, into);
			}
		} else if (element.isJsonObject()) {
			if (element.getAsJsonObject().has("id")) {
				into.add(OkUtil.gson().fromJson(element, WeatherContentChannel.class));
			} else {
				for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
					collect(entry.getValue(), into);
				}
			}
		}
	}

	private static HttpUrl.Builder base(String host) {
		// HttpUrl.parse returns null instead of throwing for a host it cannot parse, so this turns
		// that case into an exception. The exception is raised inside the deferred lookups, so it
		// reaches their subscribers.
		final HttpUrl url = HttpUrl.parse("https://" + host);
		if (url == null) {
			throw new IllegalArgumentException("Invalid channel host: " + host);
		}
		// addPathSegments splits on the slashes and adds three segments.
		return url.newBuilder().addPathSegments("channels/v1/wx");
	}

	private Observable<WeatherContentChannel> fetch(HttpUrl url) {
		// concatMap emits the elements of the array in array order.
		return network.getUrl(url.toString())
				.compose(OkUtil.responseAsType(WeatherContentChannel[].class))
				.concatMap(channels -> Observable.from(Arrays.asList(channels)));
	}
}
