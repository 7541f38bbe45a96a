// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAd (not served by Maven Central):
// a native ad whose every load ends in "no fill" (code 1001), told to the listener on the main
// looper. It never has any assets.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public class NativeAd implements Ad {
    public NativeAd(Context context, String placementId) {}

    public NativeAdLoadConfigBuilder buildLoadAdConfig() { return new NativeAdLoadConfigBuilder(); }

    public void loadAd(NativeLoadAdConfig config) {
        final NativeAdListener listener = config.listener;
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(NativeAd.this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill (stand-in SDK)"));
            }
        });
    }

    /**
     * Always true here; the SDK returns false for a loaded ad that is still valid.
     */
    @Override
    public boolean isAdInvalidated() { return true; }

    public String getId() { return null; }

    public String getAdvertiserName() { return null; }

    public String getAdBodyText() { return null; }

    public String getSponsoredTranslation() { return null; }

    public String getAdSocialContext() { return null; }

    public String getAdHeadline() { return null; }

    public String getAdCallToAction() { return null; }

    /**
     * Registers nothing, so the views get no click or impression handling, which the SDK adds.
     */
    public void registerViewForInteraction(View adView, MediaView mediaView, MediaView adIconView,
            List<View> clickableViews) {}

    public void unregisterView() {}

    /** Builds the configuration of one load. */
    public static final class NativeAdLoadConfigBuilder {
        private NativeAdListener listener;

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeLoadAdConfig build() { return new NativeLoadAdConfig(listener); }
    }

    /** The configuration of one load: its listener. */
    public static final class NativeLoadAdConfig {
        final NativeAdListener listener;

        NativeLoadAdConfig(NativeAdListener listener) { this.listener = listener; }
    }
}
