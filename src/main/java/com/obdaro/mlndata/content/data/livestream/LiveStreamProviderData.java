/*
 * Immutable holder for a live stream's provider, stream URL, title and description, set once in
 * the constructor and returned by getters. No value is checked, so any field may be null.
 */
package com.obdaro.mlndata.content.data.livestream;

public class LiveStreamProviderData {

    private final String provider;

    private final String streamUrl;

    private final String title;

    private final String description;

    public LiveStreamProviderData(String provider, String streamUrl, String title, String description) {
        this.provider = provider;
        this.streamUrl = streamUrl;
        this.title = title;
        this.description = description;
    }

    public String getProvider() {
        return provider;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
