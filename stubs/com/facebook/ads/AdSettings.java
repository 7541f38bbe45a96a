// Stand-in for Facebook Audience Network's com.facebook.ads.AdSettings (not served by Maven
// Central): global ad settings, ignored since no ad is ever loaded.
package com.facebook.ads;

public final class AdSettings {
    private AdSettings() {}

    public static void setVideoAutoplay(boolean autoplay) {}

    public static void setVideoAutoplayOnMobile(boolean autoplayOnMobile) {}

    public static void setDataProcessingOptions(String[] options, int country, int state) {}
}
