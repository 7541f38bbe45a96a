// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeCustomTemplateAd (not
// served by Maven Central): the loaded template ad, its assets and its callbacks. The stand-in
// AdLoader never loads one.
package com.google.android.gms.ads.formats;

import android.net.Uri;

import java.util.List;

public interface NativeCustomTemplateAd {
    List<String> getAvailableAssetNames();

    CharSequence getText(String assetName);

    Image getImage(String assetName);

    void recordImpression();

    void performClick(String assetName);

    void destroy();

    /** An image asset of the ad. */
    interface Image {
        Uri getUri();
    }

    interface OnCustomTemplateAdLoadedListener {
        void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad);
    }

    /** Custom click handling; the app passes none. */
    interface OnCustomClickListener {
    }
}
