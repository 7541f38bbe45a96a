// Stand-in for Facebook Audience Network's com.facebook.ads.AdOptionsView (not served by Maven
// Central): an empty FrameLayout where the ad-choices icon would be.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdOptionsView extends FrameLayout {
    public AdOptionsView(Context context, NativeAd nativeAd, NativeAdLayout nativeAdLayout) { super(context); }
}
