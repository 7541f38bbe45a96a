// Stand-in for Amazon Publisher Services' com.amazon.device.ads.AdRegistration (not served by Maven
// Central): SDK registration and global settings, which have nothing to do here.
package com.amazon.device.ads;

import android.content.Context;

public final class AdRegistration {
    private static final AdRegistration INSTANCE = new AdRegistration();

    private AdRegistration() {}

    /**
     * Ignores appKey and context; the SDK initialises with them.
     */
    public static AdRegistration getInstance(String appKey, Context context) { return INSTANCE; }

    public static void enableLogging(boolean enable) {}

    public static void enableTesting(boolean enable) {}

    public static void useGeoLocation(boolean enable) {}

    public static void setMRAIDPolicy(MRAIDPolicy policy) {}

    public static void setMRAIDSupportedVersions(String[] versions) {}
}
