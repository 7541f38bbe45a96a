// Stand-in for Google Mobile Ads' com.google.android.gms.ads.nativead.MediaView (not served by
// Maven Central): a plain FrameLayout where a native ad's media would show.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Renders no media in this stub, unlike the real view, which shows the ad's image or video.
 */
public class MediaView extends FrameLayout {
    public MediaView(Context context) { super(context); }

    public MediaView(Context context, AttributeSet attrs) { super(context, attrs); }
}
