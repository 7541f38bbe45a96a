/*
 * Describes one rendition of a media item as a read-only bean. It has no constructor or setters,
 * so its fields can only be filled reflectively, as Gson does. MediaItem reads mediaClass from its
 * first entry to decide the item's type.
 */
package com.obdaro.mlndata.content.impl;

import com.google.common.base.MoreObjects;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One rendition of a media item: its URL, class (image, video, audio), captions and size.
 * Width, height and duration (seconds) are 0 when unknown.
 */
public class MediaEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    @Expose
    private String url;
    @Expose
    private String title;
    @Expose
    private String description;
    @Expose
    private String credit;
    @Expose
    private String videoId;
    @Expose
    private String thumbnailUrl;
    @Expose
    private int width;
    @Expose
    private int height;
    @Expose
    private int duration;
    /**
     * Null when the data gave no class; MediaItem.getType then returns null as well.
     */
    @Expose
    private MediaItem.MediaType mediaClass;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCredit() {
        return credit;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getDuration() {
        return duration;
    }

    public MediaItem.MediaType getMediaClass() {
        return mediaClass;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("mediaClass", mediaClass).add("url", url).toString();
    }
}
