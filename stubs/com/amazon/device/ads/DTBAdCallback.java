// Stand-in for Amazon Publisher Services' com.amazon.device.ads.DTBAdCallback (not served by Maven
// Central): the outcome of a bid request.
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onSuccess(DTBAdResponse response);

    void onFailure(AdError error);
}
