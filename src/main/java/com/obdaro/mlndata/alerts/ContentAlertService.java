/*
 * Builds the alert list for the push subcategory an MlnUri names. getAlerts gathers that
 * subcategory's feed paths and, when weather is included, the feeds of subscribed push-enabled
 * weather locations. It fetches them in one content request and keeps each article that has not
 * ended and whose channel isFollowed accepts. Subscriptions are read from the PushManager's topic
 * and weather managers.
 */
package com.obdaro.mlndata.alerts;

import com.obdaro.mlndata.channels.ChannelManager;
import com.obdaro.mlndata.channels.PushManager;
import com.obdaro.mlndata.channels.weather.WeatherContentChannel;
import com.obdaro.mlndata.content.Article;
import com.obdaro.mlndata.content.ChannelType;
import com.obdaro.mlndata.content.ContentRetriever;
import com.obdaro.mlndata.content.Subcategory;
import com.obdaro.mlndata.content.data.PushInfo;
import com.obdaro.mlndata.content.impl.FeedPathContainer;
import com.obdaro.mlndata.content.uri.MlnUri;
import com.obdaro.mlndata.content.uri.MlnUris;

import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeParseException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Observable;

/**
 * The current alerts: the stories of the push subcategory (with, when asked, the weather-alert
 * feeds of the followed weather locations) that have not ended and were sent to the main audience
 * or to a channel the user follows.
 */
public class ContentAlertService {

	private final ContentRetriever content;
	private final PushManager pushManager;
	private final boolean includeWeather;

	/**
	 * @param includeWeather whether the followed weather locations' alert feeds are read too.
	 */
	public ContentAlertService(ContentRetriever content, PushManager pushManager, boolean includeWeather) {
		this.content = content;
		this.pushManager = pushManager;
		this.includeWeather = includeWeather;
	}

	/** Emits the alerts of the push subcategory {@code uri} names, once; empty when it names none. */
	public Observable<List<ContentAlert>> getAlerts(MlnUri uri) {
		// Deferred so the subcategory lookup, the weather subscriptions and the current time are
		// read for each subscriber, not when getAlerts is called.
		return Observable.defer(() -> {
			final Iterator<Subcategory> found = MlnUris.getSubcategory(content, uri).iterator();
			if (!found.hasNext()) {
				return Observable.just((List<ContentAlert>) new ArrayList<ContentAlert>());
			}
			// Only the first matching subcategory is used, and any others are ignored.
			final Subcategory push = found.next();
			// Copied so the weather feeds can be appended without changing the subcategory's own
			// list.
			final List<String> paths = new ArrayList<>(push.getPaths());
			if (includeWeather) {
				for (ChannelManager.UserSubscription<WeatherContentChannel> sub : pushManager.weatherManager.getAllSubscriptions()) {
					if (sub.isSubscribed && sub.channel.isPushEnabled() && sub.channel.getChannelFeed() != null) {
						paths.add(sub.channel.getChannelFeed());
					}
				}
			}
			// One timestamp serves the whole batch, so every article is compared against the same
			// moment.
			final ZonedDateTime now = ZonedDateTime.now();
			return content.getContent(new FeedPathContainer(push.getPushInfo(), paths))
					.filter(article -> !hasEnded(article, now) && isFollowed(article.getPushInfo()))
					.map(ContentAlert::new)
					.toList();
		});
	}

	/**
	 * An article with no push info, no channel id, or the main topic always passes. A weather
	 * article needs weather included and the location subscribed. Any other article needs a topic
	 * subscription.
	 */
	private boolean isFollowed(PushInfo info) {
		if (info == null || info.getChannelId() == null || PushManager.isMainTopic(info.getChannelId())) {
			return true;
		}
		if (info.getChannelType() == ChannelType.WEATHER) {
			return includeWeather && pushManager.weatherManager.isSubscribed(info.getChannelId());
		}
		return pushManager.topicManager.isSubscribed(info.getChannelId());
	}

	/** An article whose end is not a valid time has not ended. */
	private static boolean hasEnded(Article article, ZonedDateTime now) {
		if (article.getEndDisplay() == null) {
			return false;
		}
		try {
			return ZonedDateTime.parse(article.getEndDisplay()).isBefore(now);
		} catch (DateTimeParseException e) {
			return false;
		}
	}
}
