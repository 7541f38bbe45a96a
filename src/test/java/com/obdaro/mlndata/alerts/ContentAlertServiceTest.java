/*
 * Builds a ContentAlertService over a fake content source and a real PushManager whose topic and
 * weather managers use in-memory repos. It then checks which served articles become alerts and
 * which feed paths are requested. The content fake serves the same seven articles for every feed
 * request and records the paths it was asked for. The followed topics and weather locations decide
 * which push articles pass. Each test calls alertTitles once, so fetched.get(0) is that call's
 * feed request.
 */
package com.obdaro.mlndata.alerts;

import com.obdaro.mlndata.channels.PushManager;
import com.obdaro.mlndata.channels.managers.MutableUserChannelManager;
import com.obdaro.mlndata.channels.managers.UserChannelManager;
import com.obdaro.mlndata.channels.topics.TopicChannel;
import com.obdaro.mlndata.channels.users.UserChannel;
import com.obdaro.mlndata.channels.utils.JsonStringRepo;
import com.obdaro.mlndata.channels.weather.WeatherContentChannel;
import com.obdaro.mlndata.content.Article;
import com.obdaro.mlndata.content.Category;
import com.obdaro.mlndata.content.ChannelType;
import com.obdaro.mlndata.content.ContentRetriever;
import com.obdaro.mlndata.content.FeedPathProvider;
import com.obdaro.mlndata.content.Subcategory;
import com.obdaro.mlndata.content.SubcategoryType;
import com.obdaro.mlndata.content.data.PushInfo;
import com.obdaro.mlndata.content.uri.MlnJumpUri;
import com.obdaro.mlndata.push.PushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;

import static org.junit.Assert.assertEquals;

/** Robolectric only because the push manager's RxJava scheduler probes Android system properties. */
@RunWith(RobolectricTestRunner.class)
public class ContentAlertServiceTest {

	/**
	 * Holds one entry per feed request: the path set of the FeedPathProvider passed in. JUnit
	 * makes a new instance for each test, so the list starts empty every time.
	 */
	private final List<Set<String>> fetched = new ArrayList<>();

	/** An interface instance answering each method by name from {@code answers} (else null). */
	@SuppressWarnings("unchecked")
	private static <T> T fake(Class<T> type, Map<String, Object> answers) {
		// A method missing from answers returns null, so a primitive-returning method must be
		// listed or never called.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
				(proxy, method, args) -> answers.get(method.getName()));
	}

	private static Article article(String title, PushInfo push, String endDisplay) {
		// Map.of rejects null values, so each article form lists only its non-null answers. A push
		// article answers getPushInfo; an end-display article answers getEndDisplay, and its
		// getPushInfo falls through to null.
		return fake(Article.class, endDisplay == null ? Map.of("getTitle", title, "getPushInfo", push)
				: Map.of("getTitle", title, "getEndDisplay", endDisplay));
	}

	private List<String> alertTitles(boolean includeWeather) {
		// The one PUSH subcategory; its path "push" is expected among the requested feed paths.
		Subcategory push = fake(Subcategory.class, Map.of("getSubcategoryType", SubcategoryType.PUSH, "getPaths", Set.of("push")));
		Category category = fake(Category.class, Map.of("getSubcategories", List.of(push)));
		List<Article> served = List.of(
				article("main", new PushInfo("main-topic", ChannelType.TOPIC, null), null),
				article("followed topic", new PushInfo("t1", ChannelType.TOPIC, null), null),
				article("other topic", new PushInfo("t2", ChannelType.TOPIC, null), null),
				article("followed weather", new PushInfo("w1", ChannelType.WEATHER, null), null),
				article("other weather", new PushInfo("w2", ChannelType.WEATHER, null), null),
				article("ended", null, "2001-01-01T00:00:00Z"),
				article("not yet ended", null, "2999-01-01T00:00:00Z"));
		// getCategories answers the single category. Any other call is treated as a feed request
		// whose first argument is a FeedPathProvider, and each such request gets the full served
		// list.
		ContentRetriever content = (ContentRetriever) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[]{ContentRetriever.class}, (proxy, method, args) -> {
					if (method.getName().equals("getCategories")) {
						return List.of(category);
					}
					fetched.add(((FeedPathProvider) args[0]).getPaths());
					return Observable.from(served);
				});
		// Both t1 and t2 are known topics, but only t1 is followed. The "other topic" article must
		// therefore be left out.
		UserChannelManager<TopicChannel> topics = new UserChannelManager<>(new JsonStringRepo<>(UserChannel.LIST_TYPE),
				List.of(new TopicChannel("t1", "T1", null, null, null), new TopicChannel("t2", "T2", null, null, null)),
				List.of(new UserChannel("t1", "T1", true)), null);
		MutableUserChannelManager<WeatherContentChannel> weather = new MutableUserChannelManager<>(
				new JsonStringRepo<>(UserChannel.LIST_TYPE), List.of(), List.of(), null);
		// w1 is added subscribed and w2 unsubscribed. Only the subscribed location's feed "wx/w1"
		// is expected in the request when weather is included.
		weather.addChannel(new WeatherContentChannel("w1", "W1", true, "wx/w1", 0, 0), true);
		weather.addChannel(new WeatherContentChannel("w2", "W2", true, "wx/w2", 0, 0), false);
		PushManager pushManager = new PushManager(new JsonStringRepo<>(PushManager.State.class), PushService.NO_OP, topics, weather);

		List<String> titles = new ArrayList<>();
		// getAlerts must emit exactly one list; toBlocking().single() fails on zero or several
		// emissions.
		for (ContentAlert alert : new ContentAlertService(content, pushManager, includeWeather)
				.getAlerts(new MlnJumpUri(SubcategoryType.PUSH)).toBlocking().single()) {
			titles.add(alert.getTitle());
		}
		return titles;
	}

	@Test
	public void alertsAreTheLiveStoriesOfFollowedChannelsWithFollowedWeatherFeeds() {
		// Push articles pass only for the main topic or a followed channel. Of the two articles
		// without push info, only the one whose end display lies in the future survives. Alerts
		// keep the served order.
		assertEquals(List.of("main", "followed topic", "followed weather", "not yet ended"), alertTitles(true));
		// Set.copyOf makes the check independent of the order and set type of the paths handed to
		// the content source.
		assertEquals(Set.of("push", "wx/w1"), Set.copyOf(fetched.get(0)));
	}

	@Test
	public void withoutWeatherNoWeatherFeedOrAlertIsIncluded() {
		assertEquals(List.of("main", "followed topic", "not yet ended"), alertTitles(false));
		assertEquals(Set.of("push"), fetched.get(0));
	}
}
