/*
 * Gson builds the object from one feed item, and fromJson then fills the transient fields that
 * Gson skips: the raw text and the parsed media items. Several getters replace missing values with
 * defaults. Ordering, equality and share data go through the Articles helper, so equals agrees
 * with compareTo. hashCode uses only the guid.
 */
package com.obdaro.mlndata.content.impl;

import com.obdaro.mlndata.content.Article;
import com.obdaro.mlndata.content.data.PushInfo;
import com.obdaro.mlndata.content.util.Articles;
import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;

import java.util.Arrays;
import java.util.List;

/**
 * Article read from one JSON object of a feed (shape in MlnContentSource); it keeps that object's
 * text for {@link #getRawJson()}. Media arrive as a list of items, each a list of entries.
 */
public class BaseArticle implements Article, Shareable {
    @Expose
    private String guid;
    @Expose
    private String title;
    @Expose
    private String summary;
    @Expose
    private String author;
    @Expose
    private String link;
    @Expose
    private Long pubEpoch;
    @Expose
    private String endDisplay;
    @Expose
    private boolean pointer;
    @Expose
    private MediaItem.MediaType primaryMediaType;
    @Expose
    private List<DisplayType> displayTypes;
    @Expose
    private Style style;
    @Expose
    private String thumbnailImage;
    @Expose
    private String nativeContent;
    @Expose
    private String htmlContent;
    @Expose
    private boolean allowFoldAd;
    @Expose
    private boolean allowFooterAd;
    @Expose
    private String audienceName;
    @Expose
    private ClickAction clickAction;
    @Expose
    private PushInfo pushInfo;
    /**
     * Each inner list holds the entries of one media item; fromJson turns the non-empty ones into
     * mediaItems.
     */
    @Expose
    private List<List<MediaEntry>> media;

    /**
     * Gson skips transient fields by default. Both are set only in fromJson.
     */
    private transient List<MediaItem> mediaItems;
    private transient String rawJson;

    /** Reads an article from {@code json} with {@code gson}, which must honour {@code @Expose} fields. */
    public static BaseArticle fromJson(Gson gson, JsonObject json) {
        BaseArticle article = gson.fromJson(json, BaseArticle.class);
        // Serialized from the whole JSON tree, so keys this class does not map are kept in
        // getRawJson.
        article.rawJson = json.toString();
        ImmutableList.Builder<MediaItem> items = ImmutableList.builder();
        if (article.media != null) {
            for (List<MediaEntry> entries : article.media) {
                // Null and empty inner lists are skipped, so every MediaItem has at least one
                // entry. For example [[a],[],null,[b,c]] gives two items.
                if (entries != null && !entries.isEmpty()) {
                    items.add(new MediaItem(entries));
                }
            }
        }
        // An ImmutableList, so callers of getMedia cannot change the article's media.
        article.mediaItems = items.build();
        // When the feed names no primary type, the first item's type is used, or IMAGE when there
        // is no media. Media [video, image] gives VIDEO.
        if (article.primaryMediaType == null) {
            article.primaryMediaType = article.mediaItems.isEmpty()
                    ? MediaItem.MediaType.IMAGE : article.mediaItems.get(0).getType();
        }
        return article;
    }

    /** Sets the push info when the feed gave the article none. */
    public void inheritPushInfo(PushInfo inherited) {
        // A value from the feed always wins. The first inherited value also sticks, because later
        // calls find pushInfo set.
        if (pushInfo == null) {
            pushInfo = inherited;
        }
    }

    @Override
    public String getGuid() {
        return guid;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSummary() {
        return Strings.nullToEmpty(summary);
    }

    @Override
    public String getAuthor() {
        return author;
    }

    @Override
    public String getLink() {
        return link;
    }

    @Override
    public Long getPubEpoch() {
        return pubEpoch;
    }

    @Override
    public String getEndDisplay() {
        return endDisplay;
    }

    @Override
    public boolean isPointer() {
        return pointer;
    }

    @Override
    public List<MediaItem> getMedia() {
        return mediaItems;
    }

    @Override
    public List<MediaItem> getMedia(MediaItem.MediaType... types) {
        // A new mutable list is built on each call, keeping article order. With no types given the
        // result is empty.
        List<MediaItem.MediaType> wanted = Arrays.asList(types);
        List<MediaItem> result = Lists.newArrayList();
        for (MediaItem item : mediaItems) {
            if (wanted.contains(item.getType())) {
                result.add(item);
            }
        }
        return result;
    }

    @Override
    public MediaItem.MediaType getPrimaryMediaType() {
        return primaryMediaType;
    }

    @Override
    public boolean hasImage() {
        return !getMedia(MediaItem.MediaType.IMAGE).isEmpty();
    }

    @Override
    public boolean hasVideoMedia() {
        return !getMedia(MediaItem.MediaType.VIDEO).isEmpty();
    }

    @Override
    public String getThumbnailImage() {
        return thumbnailImage;
    }

    @Override
    public List<DisplayType> getDisplayTypes() {
        // A missing list becomes an empty one, so callers can iterate without a null check.
        return displayTypes == null ? ImmutableList.<DisplayType>of() : displayTypes;
    }

    @Override
    public Style getStyle() {
        // A missing style, or one Gson could not map to a constant, reads as NORMAL.
        return style == null ? Style.NORMAL : style;
    }

    @Override
    public ClickAction getClickAction() {
        return clickAction;
    }

    @Override
    public PushInfo getPushInfo() {
        return pushInfo;
    }

    @Override
    public String getAudienceName() {
        return audienceName;
    }

    @Override
    public String getNativeContent() {
        return nativeContent;
    }

    @Override
    public String getHtmlContent() {
        return htmlContent;
    }

    @Override
    public boolean getAllowFoldAd() {
        return allowFoldAd;
    }

    @Override
    public boolean getAllowFooterAd() {
        return allowFooterAd;
    }

    @Override
    public String getRawJson() {
        return rawJson;
    }

    @Override
    public Share getShareData() {
        return Articles.getShareData(this);
    }

    @Override
    public int compareTo(Article another) {
        return Articles.compare(this, another);
    }

    @Override
    public boolean equals(Object o) {
        // Equality is a zero comparison, which can match any Article implementation and not just
        // BaseArticle.
        return o instanceof Article && Articles.compare(this, (Article) o) == 0;
    }

    @Override
    public int hashCode() {
        // Equal articles share a guid, so this stays consistent with equals. A null guid hashes
        // like the empty string, to 0.
        return Strings.nullToEmpty(guid).hashCode();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("guid", guid).add("title", title).add("pubEpoch", pubEpoch)
                .toString();
    }
}
