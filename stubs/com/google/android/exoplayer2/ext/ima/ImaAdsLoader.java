// Stand-in for ExoPlayer's IMA extension, com.google.android.exoplayer2.ext.ima.ImaAdsLoader (the
// extension-ima artifact is not served by Maven Central): an AdsLoader for ExoPlayer 2.14 that
// requests nothing and reports every ad tag as "no ads", so the content plays alone.
package com.google.android.exoplayer2.ext.ima;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.ui.AdViewProvider;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

public final class ImaAdsLoader implements AdsLoader {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImaAdsLoader() {}

    @Override
    public void setPlayer(Player player) {}

    @Override
    public void release() {
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setSupportedContentTypes(int... contentTypes) {}

    /**
     * Answers on the main looper with an ad playback state without ad groups, so the content
     * timeline is published, and with a load error for all ads.
     */
    @Override
    public void start(AdsMediaSource adsMediaSource, final DataSpec adTagDataSpec, final Object adsId,
            AdViewProvider adViewProvider, final EventListener eventListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                eventListener.onAdPlaybackState(new AdPlaybackState(adsId));
                eventListener.onAdLoadError(
                        AdsMediaSource.AdLoadException.createForAllAds(new IOException("No ads (stand-in IMA loader)")),
                        adTagDataSpec);
            }
        });
    }

    @Override
    public void stop(AdsMediaSource adsMediaSource, EventListener eventListener) {
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void handlePrepareComplete(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup) {}

    @Override
    public void handlePrepareError(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup,
            IOException exception) {}

    public static final class Builder {
        /**
         * The context is ignored; the real builder uses it to create the IMA SDK objects.
         */
        public Builder(Context context) {}

        /** Kept for the caller; the stand-in raises no ad events. */
        public Builder setAdEventListener(AdEvent.AdEventListener adEventListener) { return this; }

        public ImaAdsLoader buildForAdTag(Uri adTagUri) { return new ImaAdsLoader(); }
    }
}
