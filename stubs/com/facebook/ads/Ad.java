// Stand-in for Facebook Audience Network's com.facebook.ads.Ad (not served by Maven Central): an ad
// that a listener is told about.
package com.facebook.ads;

public interface Ad {
    boolean isAdInvalidated();
}
