// Stand-in for Google Mobile Ads' com.google.android.gms.ads.admanager.AdManagerAdRequest (not
// served by Maven Central): a request built from targeting, extras and a content URL, which the
// stand-in ad views never send anywhere.
package com.google.android.gms.ads.admanager;

import android.os.Bundle;

public final class AdManagerAdRequest {
    private AdManagerAdRequest() {}

    public static final class Builder {
        public Builder addCustomTargeting(String key, String value) { return this; }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) { return this; }

        public Builder setContentUrl(String contentUrl) { return this; }

        /**
         * This stub keeps none of the targeting, extras or content URL the builder is given,
         * unlike the real request.
         */
        public AdManagerAdRequest build() { return new AdManagerAdRequest(); }
    }
}
