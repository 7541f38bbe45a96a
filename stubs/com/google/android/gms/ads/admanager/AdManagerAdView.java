// Stand-in for Google Mobile Ads' com.google.android.gms.ads.admanager.AdManagerAdView (not served
// by Maven Central): an empty FrameLayout whose loads end in "no fill" on the main looper.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;

public class AdManagerAdView extends FrameLayout {
    private String adUnitId;
    private AdListener adListener;
    private boolean destroyed;

    public AdManagerAdView(Context context) { super(context); }

    public AdManagerAdView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setAdSizes(AdSize... adSizes) {}

    public String getAdUnitId() { return adUnitId; }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public AdListener getAdListener() { return adListener; }

    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    /**
     * Unlike the real view, which fetches an ad, this stub only posts a no-fill error; it posts
     * nothing without a listener or after destroy, and drops the error if destroy runs after
     * posting.
     */
    public void loadAd(AdManagerAdRequest request) {
        final AdListener listener = adListener;
        if (listener == null || destroyed) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) listener.onAdFailedToLoad(
                        new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill (stand-in SDK)"));
            }
        });
    }

    public void resume() {}

    public void pause() {}

    public void destroy() { destroyed = true; }
}
