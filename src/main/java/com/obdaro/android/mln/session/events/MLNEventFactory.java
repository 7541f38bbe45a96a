/*
 * Builds the app's Event objects, each stamped with the instant read from the session's clock at
 * the moment of the call. The constructor copies the clock and session id out of an MLNSession and
 * rejects a session missing either, so a factory stays bound to one session's clock. Methods that
 * check a Category or Subcategory for null do so up front, then pass plain names or types to the
 * event constructors rather than the objects.
 */
package com.obdaro.android.mln.session.events;

import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.android.mln.session.comscore.ComscoreEventRecorder;
import com.obdaro.android.mln.session.comscore.ComscoreVideoStartEvent;
import com.obdaro.android.mln.session.comscore.ComscoreVideoStopEvent;
import com.obdaro.android.mln.session.events.generic.AppOpenEvent;
import com.obdaro.android.mln.session.events.generic.ArticleSetOpenEvent;
import com.obdaro.android.mln.session.events.generic.ArticleSwipeEvent;
import com.obdaro.android.mln.session.events.generic.CategoryOpenEvent;
import com.obdaro.android.mln.session.events.generic.MediaViewEvent;
import com.obdaro.android.mln.session.events.generic.PushOptEvent;
import com.obdaro.android.mln.session.events.generic.PushSubscriptionEvent;
import com.obdaro.android.mln.session.events.generic.RelatedArticleClickEvent;
import com.obdaro.android.mln.session.events.generic.ShareEvent;
import com.obdaro.android.mln.session.events.generic.WeatherWidgetClickEvent;
import com.obdaro.android.mln.session.events.generic.WebPageViewedEvent;
import com.obdaro.android.mln.session.events.internal.InternalActivityEvent;
import com.obdaro.android.mln.session.events.view.ArticleScrollEvent;
import com.obdaro.android.mln.session.events.view.ArticleViewEvent;
import com.obdaro.android.mln.session.events.view.FrontPageViewEvent;
import com.obdaro.android.mln.session.events.view.ImageScreenEvent;
import com.obdaro.android.mln.session.events.view.StreamScrollEvent;
import com.obdaro.android.mln.session.events.view.SubcategoryViewEvent;
import com.obdaro.android.mln.session.events.view.VideoViewEvent;
import com.obdaro.android.mln.session.events.view.ViewEvent;
import com.obdaro.mlndata.content.Article;
import com.obdaro.mlndata.content.Category;
import com.obdaro.mlndata.content.Subcategory;
import com.obdaro.mlndata.content.impl.MediaItem;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;

import java.util.Arrays;
import java.util.Map;

import org.threeten.bp.Clock;

public class MLNEventFactory {
    
    /**
     * Both final and non-null once construction succeeds.
     */
    private final Clock mClock;
    private final String mSessionId;
    
    public MLNEventFactory(MLNSession session) {
        // Checked first so a null session fails here instead of on getClock; all three checks
        // throw NullPointerException, the later two with a message.
        Preconditions.checkNotNull(session);
        mClock = Preconditions.checkNotNull(session.getClock(), "Cannot use session with null clock");
        mSessionId = Preconditions.checkNotNull(session.getSessionId(), "Cannot use session with null session id");
    }

    public Event createPushAppOpenEvent(String pushName) {
        // The push name is passed through without a null check.
        return AppOpenEvent.fromPush(mClock.instant(), pushName);
    }

    public Event createArticleSwipeEvent() {
        return new ArticleSwipeEvent(mClock.instant());
    }

    public Event createContentShareEvent(String url) {
        return new ShareEvent(url, mClock.instant());
    }

    /**
     * Both option values are passed as given, with no range check.
     */
    public Event createPushOptEvent(int originalPushOption, int newPushOption) {
        return new PushOptEvent(mClock.instant(), originalPushOption, newPushOption);
    }

    /**
     * isSubscribed is a boxed Boolean and is passed on without a null check.
     */
    public Event createPushSubscriptionEvent(String channelId, Boolean isSubscribed) {
        return new PushSubscriptionEvent(mClock.instant(), channelId, isSubscribed);
    }

    public Event createWeatherWidgetClickedEvent() {
        return new WeatherWidgetClickEvent(mClock.instant());
    }

    public Event createWebPageViewedEvent(String pageUrl) {
        return new WebPageViewedEvent(pageUrl, mClock.instant());
    }

    public Event createMediaViewEvent(String categoryName, String subcategoryName, String mediaName, String mediaUrl, MediaItem.MediaType mediaType) {
        // The four strings must be non-null; mediaType is passed without a check.
        Preconditions.checkNotNull(categoryName);
        Preconditions.checkNotNull(subcategoryName);
        Preconditions.checkNotNull(mediaName);
        Preconditions.checkNotNull(mediaUrl);
        return new MediaViewEvent(mClock.instant(), categoryName, subcategoryName, mediaName, mediaUrl, mediaType);
    }

    public Event createArticleSetOpenEvent(Category category, Subcategory subcategory) {
        Preconditions.checkNotNull(category);
        Preconditions.checkNotNull(subcategory);
        // Names are read at creation time, and only they reach the event.
        return new ArticleSetOpenEvent(mClock.instant(), category.getName(), subcategory.getName());
    }

    public Event createCategoryOpenEvent(Category category) {
        Preconditions.checkNotNull(category);
        return new CategoryOpenEvent(mClock.instant(), category.getName());
    }

    public Event createSubcategoryViewEvent(Category category, Subcategory subcategory) {
        Preconditions.checkNotNull(category);
        Preconditions.checkNotNull(subcategory);
        return new SubcategoryViewEvent(mClock.instant(), category.getName(), subcategory.getName());
    }

    public Event createAppOpenFromLauncherEvent() {
        return AppOpenEvent.fromLauncher(mClock.instant());
    }

    public Event createArticleViewEvent(Category category, Subcategory subcategory, Article article) {
        Preconditions.checkNotNull(category);
        Preconditions.checkNotNull(subcategory);
        Preconditions.checkNotNull(article);
        String title = article.getTitle();
        String link = article.getLink();
        String author = article.getAuthor();
        // first non-null of title, link, then "unknown"
        String label = Iterables.find(Arrays.asList(title, link, "unknown"), Predicates.notNull());
        // author and link go through without null checks, so with title and link both null the
        // label becomes "unknown" while the link passed is still null; the "unknown" entry means
        // Iterables.find always finds a match and never throws.
        return new ArticleViewEvent(mClock.instant(), category.getName(), subcategory.getName(), author, label, link);
    }

    public Event createFrontPageViewEvent() {
        return new FrontPageViewEvent(mClock.instant());
    }

    public Event createImageScreenEvent(Category category, Subcategory subcategory, String articleId) {
        Preconditions.checkNotNull(category);
        Preconditions.checkNotNull(subcategory);
        return new ImageScreenEvent(mClock.instant(), category.getName(), subcategory.getName());
    }

    public Event createVideoViewEvent(Category category, Subcategory subcategory, String articleId) {
        Preconditions.checkNotNull(category);
        Preconditions.checkNotNull(subcategory);
        // A null articleId becomes "unknown", so the event never carries a null id.
        if (articleId == null) {
            articleId = "unknown";
        }
        return new VideoViewEvent(mClock.instant(), category.getName(), subcategory.getName(), articleId);
    }

    public Event createLoadingScreenViewEvent() {
        // These screens have no category or article, so a plain ViewEvent with a fixed screen name
        // is used.
        return new ViewEvent(mClock.instant(), "loading_screen");
    }

    public Event createSettingScreenViewEvent() {
        return new ViewEvent(mClock.instant(), "settings_screen");
    }

    public Event createComscoreVideoStartEvent(ComscoreEventRecorder.ComscoreContentType contentType, Map<String, String> uriMap) {
        // contentType and uriMap are passed as given, without null checks.
        return new ComscoreVideoStartEvent.Impl(mClock.instant(), contentType, uriMap);
    }

    public Event createComscoreVideoStopEvent() {
        return new ComscoreVideoStopEvent.Impl(mClock.instant());
    }

    public Event createStreamScrollEvent(Subcategory subcategory, int scrollCount) {
        Preconditions.checkNotNull(subcategory);
        // The subcategory's type and name are read here; scrollCount is passed unchecked, so zero
        // or negative counts are kept as given.
        return new StreamScrollEvent(mClock.instant(), subcategory.getSubcategoryType(), subcategory.getName(), scrollCount);
    }

    public Event createRelatedArticleClickEvent(Subcategory subcategory, String title) {
        // Unlike the other subcategory methods, the Subcategory object itself is passed on and is
        // not checked for null here.
        return new RelatedArticleClickEvent(mClock.instant(), subcategory, title);
    }

    public Event createArticleScrollEvent(Subcategory subcategory, int scrollCount) {
        Preconditions.checkNotNull(subcategory);
        return new ArticleScrollEvent(mClock.instant(), subcategory.getSubcategoryType(), subcategory.getName(), scrollCount);
    }

    public Event createInternalEvent(String className, String methodName) {
        // Argument order differs from the other constructors: names first, instant last.
        return new InternalActivityEvent(className, methodName, mClock.instant());
    }
}
