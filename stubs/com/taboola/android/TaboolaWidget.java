// Stand-in for the Taboola SDK's com.taboola.android.TaboolaWidget (not served by Maven Central): an
// empty FrameLayout whose fetches end in "no fill", told to the mediation listener on the main
// looper.
package com.taboola.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.taboola.android.listeners.MediationEventListener;

import java.util.HashMap;

public class TaboolaWidget extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MediationEventListener mediationEventListener;

    public TaboolaWidget(Context context) { super(context); }

    public TaboolaWidget(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setPublisher(String publisher) {}

    public void setMode(String mode) {}

    public void setPlacement(String placement) {}

    public void setPageType(String pageType) {}

    public void setTargetType(String targetType) {}

    public void setPageUrl(String pageUrl) {}

    public void setPageId(String pageId) {}

    public void setAutoResizeHeight(boolean autoResizeHeight) {}

    public void setInterceptScroll(boolean interceptScroll) {}

    public void setExtraProperties(HashMap<String, String> extraProperties) {}

    public void setMediationEventListener(MediationEventListener listener) { this.mediationEventListener = listener; }

    public void fetchContent() {
        final MediationEventListener listener = mediationEventListener;
        if (listener == null) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad("No fill (stand-in SDK)");
            }
        });
    }

    public void onResume() {}

    public void onPause() {}

    public void destroy() {
        mainHandler.removeCallbacksAndMessages(null);
    }
}
