// Stand-in for Facebook Audience Network's com.facebook.ads.AudienceNetworkAds (not served by Maven
// Central): SDK start-up, which has nothing to do here.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private AudienceNetworkAds() {}

    public static void initialize(Context context) {}
}
