// Stand-in for Google Mobile Ads' com.google.android.gms.ads.nativead.NativeAdView (not served by
// Maven Central): a plain FrameLayout that keeps the asset views and the ad it shows.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private MediaView mediaView;
    private View headlineView;
    private View bodyView;
    private View callToActionView;
    private View advertiserView;

    public NativeAdView(Context context) { super(context); }

    public NativeAdView(Context context, AttributeSet attrs) { super(context, attrs); }

    public MediaView getMediaView() { return mediaView; }

    public void setMediaView(MediaView mediaView) { this.mediaView = mediaView; }

    public View getHeadlineView() { return headlineView; }

    public void setHeadlineView(View headlineView) { this.headlineView = headlineView; }

    public View getBodyView() { return bodyView; }

    public void setBodyView(View bodyView) { this.bodyView = bodyView; }

    public View getCallToActionView() { return callToActionView; }

    public void setCallToActionView(View callToActionView) { this.callToActionView = callToActionView; }

    public View getAdvertiserView() { return advertiserView; }

    public void setAdvertiserView(View advertiserView) { this.advertiserView = advertiserView; }

    /**
     * Empty in this stub, while the real view registers the ad so that impressions and clicks are
     * tracked through its asset views.
     */
    public void setNativeAd(NativeAd nativeAd) {}
}
