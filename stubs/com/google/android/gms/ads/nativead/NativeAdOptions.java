// Stand-in for Google Mobile Ads' com.google.android.gms.ads.nativead.NativeAdOptions (not served
// by Maven Central): the media and video options of a native ad request.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.VideoOptions;

public final class NativeAdOptions {
    public static final int NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE = 2;

    private NativeAdOptions() {}

    public static final class Builder {
        public Builder setVideoOptions(VideoOptions videoOptions) { return this; }

        public Builder setMediaAspectRatio(int mediaAspectRatio) { return this; }

        public Builder setRequestMultipleImages(boolean requestMultipleImages) { return this; }

        /**
         * This stub's built options hold none of the video, aspect-ratio or multiple-image
         * settings.
         */
        public NativeAdOptions build() { return new NativeAdOptions(); }
    }
}
