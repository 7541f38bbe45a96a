// Stand-in for Google Mobile Ads' com.google.ads.mediation.admob.AdMobAdapter (not served by Maven
// Central): only its class literal is used, as the key of a request's network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {}
}
