package com.obdaro.mlndata.content;

import com.obdaro.mlndata.content.data.livestream.model.LiveStreamProviderSettingsDataModel;
import com.obdaro.mlndata.content.data.privacyprovider.PrivacyManagementProviderSettingsDataModel;
import com.obdaro.mlndata.content.warden.ContentWarden;

import java.util.List;

import rx.Observable;

/**
 * Defines methods for retrieving articles from a content source.
 */
public interface ContentRetriever {
    /**
     * Retrieves content using the specified path. The observable will be
     * appropriate for the path and the number of articles returned may vary
     * depending on the path. While most paths require a network call this
     * observable may or may not be async.
     *
     * @param feedPathProvider
     *            The path to retrieve.
     * @return An observable that will emit the articles.
     */
    Observable<Article> getContent(FeedPathProvider feedPathProvider);

    /**
     * Same as {@link #getContent(FeedPathProvider)} but allows overriding the
     * default cache policy.
     *
     * @param feedPathProvider
     *            the path to retrieve.
     * @param policy
     *            the cache policy to use for retrieval.
     * @return an observable that will emit the articles.
     */
    Observable<Article> getContent(FeedPathProvider feedPathProvider, ContentWarden.CachePolicy policy);

    /**
     * Download the data at {@code path} if there is something newer than
     * {@code existingArticles} (based on last build date). If there is not
     * drops the results.
     *
     * @param existingArticles
     *            the articles to base the newer filter on.
     * @return an observable that will emit the articles newer than the ones
     *         passed in.
     */
    Observable<Article> getContentIfNewer(FeedPathProvider path, Iterable<Article> existingArticles);

    /**
     * Returns a collection of all categories for all channels.
     *
     * @return all categories.
     */
    List<Category> getCategories();

    /**
     * Checks whether this has livestream settings.
     * <p>
     * Note: This method does not care if the live stream settings are enabled.
     * </p>
     *
     * @return whether livestream settings are present.
     */
    boolean hasLiveStreamProvider();

    /**
     * Returns the settings payload whose presence hasLiveStreamProvider reports; whether the
     * stream is enabled is not considered.
     */
    LiveStreamProviderSettingsDataModel getLiveStreamProviderData();

    /**
     * Reports presence of privacy management settings, in the same way hasLiveStreamProvider
     * reports live stream settings.
     */
    boolean hasPrivacyManagementProvider();

    /**
     * Returns the privacy provider payload: domain identifier, storage location, category id and
     * settings label.
     */
    PrivacyManagementProviderSettingsDataModel getPrivacyManagementProviderData();
}
