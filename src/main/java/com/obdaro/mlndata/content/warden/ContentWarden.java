/*
 * Builds a content and settings store from a ContentSource. create fetches the settings and the
 * categories in parallel and zips them into one instance; after that, settings lookups are
 * answered from an immutable map. Article requests go to the source or to a per-feed cache,
 * depending on a CachePolicy. Fetched articles are gathered into a sorted set, stored in a
 * concurrent map keyed by the feed provider's hash string, and re-emitted one by one. The provider
 * helpers parse JSON-array settings and consult only the first element.
 */
package com.obdaro.mlndata.content.warden;

import com.obdaro.mlndata.content.AppSetting;
import com.obdaro.mlndata.content.Article;
import com.obdaro.mlndata.content.Category;
import com.obdaro.mlndata.content.ContentRetriever;
import com.obdaro.mlndata.content.ContentSource;
import com.obdaro.mlndata.content.FeedPathProvider;
import com.obdaro.mlndata.content.SettingRetriever;
import com.obdaro.mlndata.content.data.livestream.model.LiveStreamProviderSettingsDataModel;
import com.obdaro.mlndata.content.data.livestream.model.LiveStreamProviderSettingsModel;
import com.obdaro.mlndata.content.data.privacyprovider.PrivacyManagementProvideSettingsModel;
import com.obdaro.mlndata.content.data.privacyprovider.PrivacyManagementProviderSettingsDataModel;
import com.obdaro.mlndata.content.util.Articles;
import com.obdaro.mlndata.network.util.OkUtil;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

public class ContentWarden implements ContentRetriever, SettingRetriever {
  private static final String SETTINGS_URL_FMT = "https://api.feeds.example/%s/4000/%s/settings.gz";
  private static final String CONTENT_IMAGES_URL_FMT = "https://api.feeds.example/%s/5000/content_and_images.gz";

  private static final boolean DEBUG = false;

  public enum AppType {
    ANDROID,
    OTT;
    private String getSettingsName() {
      return name().toLowerCase(Locale.ROOT);
    }
  }

  private final List<Category> categories;

  private final Map<String, String> settingsByKey;
  /**
   * Article cache keyed by FeedPathProvider.getHashCodeForSet(). Each completed source fetch
   * replaces the entry for its key as a whole, and the concurrent map lets separate subscriptions
   * write at the same time.
   */
  private Map<String, Set<Article>> articlesByPathProviderHash = Maps.newConcurrentMap();
  private final ContentSource source;

  /**
   * SOURCE_ONLY always fetches and refreshes the cache. CACHE_FIRST returns the cached set if one
   * exists, otherwise fetches. CACHE_ONLY returns the cached set or nothing at all.
   */
  public enum CachePolicy {
    SOURCE_ONLY, CACHE_FIRST, CACHE_ONLY
  }

  /**
   * Reached only through create. An empty category list throws IllegalStateException here, which
   * reaches subscribers of create as onError.
   */
  private ContentWarden(ContentSource source,
                        Map<String, String> settings,
                        List<Category> categories) {
    this.source = source;
    settingsByKey = ImmutableMap.copyOf(settings);

      this.categories = ImmutableList.copyOf(categories);
      Preconditions.checkState(!this.categories.isEmpty(), "ContentWarden was resolved but no categories were found");
  }

  public static Observable<ContentWarden> create(final ContentSource source,
                                                 String settingsUrl,
                                                 String categoriesUrl) {
    // The filter drops entries with null or empty names or values, so the map built here, and the
    // ImmutableMap copied from it, holds no nulls. If a name appears twice, toMap keeps the later
    // value.
    Observable<Map<String,String>> allSettings = source.getSettings(settingsUrl)
            .filter(new Func1<AppSetting, Boolean>() {
              @Override
              public Boolean call(AppSetting setting) {
                return !Strings.isNullOrEmpty(setting.getName()) && !Strings.isNullOrEmpty(setting.getValue());
              }
            })
            .toMap(new Func1<AppSetting, String>() {
                     @Override
                     public String call(AppSetting appSetting) {
                       return appSetting.getName();
                     }
                   },
                    new Func1<AppSetting, String>() {
                      @Override
                      public String call(AppSetting appSetting) {
                        return appSetting.getValue();
                      }
                    });
    Observable<List<Category>> allCategories = source.getCategories(categoriesUrl).toList();
    // zip emits once, after the settings map and the category list have each emitted; an error in
    // either fetch fails the whole result.
    return Observable.zip(allSettings, allCategories, new Func2<Map<String, String>, List<Category>, ContentWarden>() {
      @Override
      public ContentWarden call(Map<String, String> settings, List<Category> categories) {
        return new ContentWarden(source, settings, categories);
      }
    });
  }

  public static Observable<ContentWarden> createForApp(ContentSource source, String appId, AppType type) {
    // The app id goes into both URL templates, and the lowercase type name goes only into the
    // settings template.
    return create(source, String.format(SETTINGS_URL_FMT, appId, type.getSettingsName()), String.format(CONTENT_IMAGES_URL_FMT, appId));
  }

  public Map<String, String> exportSettings() {
    return ImmutableMap.copyOf(settingsByKey);
  }

  @Override
  public Optional<String> getSettingForKey(String key) {
    // Absent only when the key is missing, since stored values are never null or empty.
    return Optional.fromNullable(settingsByKey.get(key));
  }

  @Override
  public <T> Optional<T> getSettingForKey(String key, Func1<String, T> converter) {
    // A converter that returns null also yields absent; exceptions thrown by the converter
    // propagate to the caller.
    Optional<T> result = Optional.absent();
    String setting = settingsByKey.get(key);
    if (setting != null) {
      result = Optional.fromNullable(converter.call(setting));
    }
    return result;
  }

  @Override
  public List<Category> getCategories() {
    return ImmutableList.copyOf(categories);
  }

  @Override
  public Observable<Article> getContent(FeedPathProvider feedPathProvider) {
    return getContent(feedPathProvider, CachePolicy.SOURCE_ONLY);
  }

  @Override
  public Observable<Article> getContent(FeedPathProvider feedPathProvider, CachePolicy cachePolicy) {
    // Computed even for SOURCE_ONLY, because the fetched result is always written back under this
    // key.
    String cacheKey = feedPathProvider.getHashCodeForSet();
    Set<Article> cachedValue = null;
    if (cachePolicy != CachePolicy.SOURCE_ONLY) {
      cachedValue = articlesByPathProviderHash.get(cacheKey);
    }
    boolean hasCachedValue = (cachedValue != null);

    // Worked cases: CACHE_FIRST with no entry falls into this branch; CACHE_ONLY with no entry
    // reaches the final else and completes empty.
    if (cachePolicy == CachePolicy.SOURCE_ONLY
            || (cachePolicy == CachePolicy.CACHE_FIRST && !hasCachedValue)) {
      // The TreeSet orders articles by their natural ordering and collapses those that compare
      // equal. If the feed emits nothing, reduce still emits the empty seed set, which is then
      // cached.
      Observable<Set<Article>> valuesFromSource = source.getContent(feedPathProvider).reduce(Sets.<Article>newTreeSet(), new Func2<Set<Article>, Article, Set<Article>>() {
        @Override
        public Set<Article> call(Set<Article> articles, Article article) {
          articles.add(article);
          return articles;
        }
      });
      // The cache is written only after the source completes, so a failed fetch leaves any earlier
      // entry for this key in place.
      Observable<Set<Article>> updateCache = valuesFromSource.doOnNext(new Action1<Set<Article>>() {
        @Override
        public void call(Set<Article> articles) {
          articlesByPathProviderHash.put(cacheKey, articles);
        }
      });
      return updateCache.flatMap(new Func1<Set<Article>, Observable<Article>>() {
        @Override
        public Observable<Article> call(Set<Article> articles) {
          // Articles come out in the set's sorted order, not in the order the source emitted them.
          return Observable.from(articles);
        }
      });
    } else if (hasCachedValue && (cachePolicy == CachePolicy.CACHE_ONLY || cachePolicy == CachePolicy.CACHE_FIRST) ) {
      // A cache hit replays the stored set without contacting the source.
      return Observable.from(cachedValue);
    } else {
      return Observable.empty();
    }
  }

  @Override
  public Observable<Article> getContentIfNewer(FeedPathProvider feedPathProvider, Iterable<Article> existingArticles) {
    // The checksum of the caller's articles is taken immediately, when this method is called, not
    // at subscription time.
    final String original = Articles.calculateVersionChecksum(existingArticles);
    // Always fetches from the source, so the cache is refreshed even when the content turns out to
    // be unchanged.
    return getContent(feedPathProvider, CachePolicy.SOURCE_ONLY)
            .toList()
            .flatMap(new Func1<List<Article>, Observable<Article>>() {
              @Override
              public Observable<Article> call(List<Article> articles) {
                String latest = Articles.calculateVersionChecksum(articles);
                // Objects.equal treats two null checksums as equal. A matching checksum completes
                // empty, so the caller receives articles only when the version differs.
                if (Objects.equal(original, latest)) {
                  return Observable.empty();
                } else {
                  return Observable.from(articles);
                }
              }
            });
  }

  @Override
  public boolean hasLiveStreamProvider() {
    // A missing LIVE_STREAM_PROVIDER key, or a converter that returns null, gives absent and
    // therefore false.
    Optional<LiveStreamProviderSettingsModel[]> settings =
        getSettingForKey("LIVE_STREAM_PROVIDER",
            OkUtil.<LiveStreamProviderSettingsModel[]>mapJsonFromString(LiveStreamProviderSettingsModel[].class));
    if (!settings.isPresent()) {
      return false;
    }
    LiveStreamProviderSettingsModel[] lstProviderSettings =
      getSettingForKey("LIVE_STREAM_PROVIDER",
        OkUtil.<LiveStreamProviderSettingsModel[]>mapJsonFromString(LiveStreamProviderSettingsModel[].class)).get();


    // A JSON array with no entries counts as no provider.
    if (lstProviderSettings.length == 0) {
      return false;
    }

    // Only the first array entry's enabled flag decides the result.
    return (settingsByKey.containsKey("LIVE_STREAM_PROVIDER") && lstProviderSettings[0].isEnabled());
  }

  @Override
  public LiveStreamProviderSettingsDataModel getLiveStreamProviderData() {
    Optional<LiveStreamProviderSettingsModel[]> settings =
        getSettingForKey("LIVE_STREAM_PROVIDER",
            OkUtil.<LiveStreamProviderSettingsModel[]>mapJsonFromString(LiveStreamProviderSettingsModel[].class));

    if (!settings.isPresent()) {
      return null;
    }

    LiveStreamProviderSettingsModel[] lstProviderSettings =
      getSettingForKey("LIVE_STREAM_PROVIDER",
        OkUtil.<LiveStreamProviderSettingsModel[]>mapJsonFromString(LiveStreamProviderSettingsModel[].class)).get();

    if (lstProviderSettings.length == 0) {
      return null;
    }

    return lstProviderSettings[0].getData();
  }

  @Override
  public boolean hasPrivacyManagementProvider() {
    // Returns early so the JSON conversion runs only when the key exists.
    if (!settingsByKey.containsKey("PRIVACY_MANAGEMENT_PROVIDER")) {
      return false;
    }
    LiveStreamProviderSettingsModel[] pmpProviderSettings =
      getSettingForKey("PRIVACY_MANAGEMENT_PROVIDER",
        OkUtil.<LiveStreamProviderSettingsModel[]>mapJsonFromString(LiveStreamProviderSettingsModel[].class)).orNull();
    // orNull turns an absent conversion into null, so both null and an empty array give false.
    if (pmpProviderSettings == null || pmpProviderSettings.length == 0) {
      return false;
    }
    return (settingsByKey.containsKey("PRIVACY_MANAGEMENT_PROVIDER") && pmpProviderSettings[0].isEnabled());
  }

  @Override
  public PrivacyManagementProviderSettingsDataModel getPrivacyManagementProviderData() {
    // This presence check only guards the second conversion below, whose get() would throw
    // IllegalStateException if that result were absent.
    Optional<LiveStreamProviderSettingsModel[]> settings =
        getSettingForKey("PRIVACY_MANAGEMENT_PROVIDER",
            OkUtil.<LiveStreamProviderSettingsModel[]>mapJsonFromString(LiveStreamProviderSettingsModel[].class));

    if (!settings.isPresent()) {
      return null;
    }

    PrivacyManagementProvideSettingsModel[] pmpProviderSettings =
    getSettingForKey("PRIVACY_MANAGEMENT_PROVIDER",
        OkUtil.<PrivacyManagementProvideSettingsModel[]>mapJsonFromString(PrivacyManagementProvideSettingsModel[].class)).get();

    // As with the live-stream data, an empty array gives null, and only index 0 is read.
    if (pmpProviderSettings.length == 0) {
      return null;
    }

    return pmpProviderSettings[0].getData();
  }
}
