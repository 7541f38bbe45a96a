// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAdListener (not served by Maven
// Central): the callbacks of a native ad load.
package com.facebook.ads;

public interface NativeAdListener {
    void onAdLoaded(Ad ad);

    void onMediaDownloaded(Ad ad);

    void onError(Ad ad, AdError error);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
