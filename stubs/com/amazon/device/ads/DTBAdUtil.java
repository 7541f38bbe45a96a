// Stand-in for Amazon Publisher Services' com.amazon.device.ads.DTBAdUtil (not served by Maven
// Central): turns a bid into a Google Ad Manager request builder; without bids, a plain builder.
package com.amazon.device.ads;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;

public final class DTBAdUtil {
    private DTBAdUtil() {}

    /**
     * Ignores the response; the SDK adds the bid's targeting.
     */
    public static AdManagerAdRequest.Builder createAdManagerAdRequestBuilder(DTBAdResponse response) {
        return new AdManagerAdRequest.Builder();
    }
}
