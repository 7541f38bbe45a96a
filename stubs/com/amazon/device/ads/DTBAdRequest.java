// Stand-in for Amazon Publisher Services' com.amazon.device.ads.DTBAdRequest (not served by Maven
// Central): a bid request that always fails with NO_FILL, told to the callback on the main looper.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class DTBAdRequest {
    public DTBAdRequest(Context context) {}

    /**
     * Sizes are ignored; the SDK sends them with the bid request.
     */
    public void setSizes(DTBAdSize... sizes) {}

    public void loadAd(final DTBAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(new AdError(AdError.ErrorCode.NO_FILL, "No fill (stand-in SDK)"));
            }
        });
    }
}
