// Stand-in for Amazon Publisher Services' com.amazon.device.ads.DTBAdResponse (not served by Maven
// Central): a won bid. The stand-in DTBAdRequest never produces one.
package com.amazon.device.ads;

import java.util.Map;

public interface DTBAdResponse {
    Map<String, ?> getDefaultVideoAdsRequestCustomParams();
}
