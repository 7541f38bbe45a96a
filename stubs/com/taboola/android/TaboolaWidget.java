// Stand-in for the Taboola SDK's com.taboola.android.TaboolaWidget (not served by Maven Central): an
// empty FrameLayout whose fetches end in "no fill", told to the mediation listener on the main
// looper. It keeps what the last fetch was asked for, so a run can read it.
package com.taboola.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.taboola.android.listeners.MediationEventListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TaboolaWidget extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MediationEventListener mediationEventListener;
    private final Map<String, String> settings = new HashMap<>();

    /** The settings of the last widget that fetched, by name ("publisher", "pageUrl", ...). */
    public static volatile Map<String, String> lastFetch = Collections.emptyMap();

    public TaboolaWidget(Context context) { super(context); }

    public TaboolaWidget(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setPublisher(String publisher) { settings.put("publisher", publisher); }

    public void setMode(String mode) { settings.put("mode", mode); }

    public void setPlacement(String placement) { settings.put("placement", placement); }

    public void setPageType(String pageType) { settings.put("pageType", pageType); }

    public void setTargetType(String targetType) { settings.put("targetType", targetType); }

    public void setPageUrl(String pageUrl) { settings.put("pageUrl", pageUrl); }

    public void setPageId(String pageId) { settings.put("pageId", pageId); }

    public void setAutoResizeHeight(boolean autoResizeHeight) {}

    public void setInterceptScroll(boolean interceptScroll) {}

    public void setExtraProperties(HashMap<String, String> extraProperties) { settings.putAll(extraProperties); }

    public void setMediationEventListener(MediationEventListener listener) { this.mediationEventListener = listener; }

    /**
     * No content is fetched here, unlike the real widget; the settings are copied into lastFetch
     * before the listener check, so a fetch without a listener is still recorded.
     */
    public void fetchContent() {
        lastFetch = new HashMap<>(settings);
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

    /**
     * Only drops pending callbacks in this stub.
     */
    public void destroy() {
        mainHandler.removeCallbacksAndMessages(null);
    }
}
