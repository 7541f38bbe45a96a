// Stand-in for Amazon Publisher Services' com.amazon.device.ads.MRAIDPolicy (not served by Maven
// Central): the MRAID policies the app can pick.
package com.amazon.device.ads;

public enum MRAIDPolicy {
    /**
     * Only CUSTOM here; the SDK has more.
     */
    CUSTOM
}
