// Stand-in for Google Mobile Ads' com.google.android.gms.ads.MediaContent (not served by Maven
// Central): the main media asset of a native ad. The stand-in AdLoader never loads an ad.
package com.google.android.gms.ads;

public interface MediaContent {
    float getAspectRatio();
}
