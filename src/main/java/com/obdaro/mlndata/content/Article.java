/*
 * Read-only view of one feed story, used by the stream and article screens. Because it extends
 * Comparable, any implementation must keep equals consistent with compareTo, so sorted collections
 * and sets agree on which articles are duplicates. Some getters may return null; others promise a
 * value, such as getSummary. Callers should check each getter's doc before dereferencing its
 * result.
 */
package com.obdaro.mlndata.content;

import com.obdaro.mlndata.content.data.PushInfo;
import com.obdaro.mlndata.content.impl.ClickAction;
import com.obdaro.mlndata.content.impl.DisplayType;
import com.obdaro.mlndata.content.impl.MediaItem;

import java.util.List;

/**
 * One story of a feed. Articles sort newest first (pubEpoch descending, then guid), and two
 * articles with the same guid and pubEpoch are the same article.
 */
public interface Article extends Comparable<Article> {

    /** How a notification-style article is emphasised. */
    enum Style {
        NORMAL,
        IMPORTANT,
        WARNING
    }

    String getGuid();

    /** May be null. */
    String getTitle();

    /** Never null; empty when the article has none. */
    String getSummary();

    /** May be null. */
    String getAuthor();

    /** The web address of the story. */
    String getLink();

    /** Publication time in epoch milliseconds, or null when unknown. */
    Long getPubEpoch();

    /** ISO-8601 zoned date-time after which the article is no longer shown, or null. */
    String getEndDisplay();

    /** Pointer articles only point at other content and are dropped from streams. */
    boolean isPointer();

    /** All media, in article order. */
    List<MediaItem> getMedia();

    /** The media of the given types, in article order. */
    List<MediaItem> getMedia(MediaItem.MediaType... types);

    MediaItem.MediaType getPrimaryMediaType();

    /**
     * True when at least one media item is an image.
     */
    boolean hasImage();

    /**
     * True when at least one media item is a video.
     */
    boolean hasVideoMedia();

    /** May be null. */
    String getThumbnailImage();

    /** The stream display forms to try, in order. */
    List<DisplayType> getDisplayTypes();

    /**
     * BaseArticle never returns null here and falls back to NORMAL.
     */
    Style getStyle();

    ClickAction getClickAction();

    /** May be null. */
    PushInfo getPushInfo();

    /** May be null. */
    String getAudienceName();

    /** Text or HTML for the native article view; may be null. */
    String getNativeContent();

    /** The body for the hybrid web view. */
    String getHtmlContent();

    boolean getAllowFoldAd();

    boolean getAllowFooterAd();

    /** The article's original JSON object, as served. */
    String getRawJson();
}
