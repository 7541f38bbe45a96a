/*
 * Maps the content file's type ids to ways of showing a subcategory, with a display label for
 * each. getType scans all values in declaration order, so each id must stay unique. UNKNOWN is the
 * fallback, and its own id "unknown" also maps to it.
 */
package com.obdaro.mlndata.content;

import java.util.Locale;

/**
 * How a subcategory is shown. Each type has a wire id, used in the content file and in MLN jump
 * URIs (for example "hls" for a live video stream).
 */
public enum SubcategoryType {
    ARTICLE_STREAM("article_stream", "Article Stream"),
    MULTI_SLIDESHOW("multi_slideshow", "Multi Slideshow"),
    ARTICLE("article", "Article"),
    PUSH("push", "Push"),
    WEB_VIEW("web_view", "Web View"),
    TRAFFIC("traffic", "Traffic"),
    SLIDESHOW("slideshow", "Slideshow"),
    VIDEO("video", "Video"),
    /**
     * The wire id is "hls", not the constant's name, so name() must never stand in for typeId.
     */
    LIVE_VIDEO_STREAM("hls", "Live Video"),
    WEATHER("weather", "Weather"),
    RADAR("radar", "Radar"),
    AUDIO_STREAM("audio_stream", "Audio Stream"),
    UGC("ugc", "UGC"),
    UNKNOWN("unknown", "Unknown");

    private final String typeId;
    private final String displayableName;

    SubcategoryType(String typeId, String displayableName) {
        this.typeId = typeId;
        this.displayableName = displayableName;
    }

    /** The type for a wire id, case-insensitive; null or an unknown id gives {@link #UNKNOWN}. */
    public static SubcategoryType getType(String typeId) {
        if (typeId != null) {
            // Trimming and lowercasing with a fixed locale make " HLS " match LIVE_VIDEO_STREAM on
            // every device. A default locale such as Turkish would lowercase "I" to a dotless i.
            String id = typeId.trim().toLowerCase(Locale.US);
            for (SubcategoryType type : values()) {
                if (type.typeId.equals(id)) {
                    return type;
                }
            }
        }
        return UNKNOWN;
    }

    /** The wire id of {@code type}, the inverse of {@link #getType(String)}. */
    public static String getTypeId(SubcategoryType type) {
        // Unlike getDisplayableName, this dereferences type directly, so null throws
        // NullPointerException.
        return type.typeId;
    }

    /** A short label for analytics; null gives the label of {@link #UNKNOWN}. */
    public static String getDisplayableName(SubcategoryType type) {
        return (type == null ? UNKNOWN : type).displayableName;
    }
}
