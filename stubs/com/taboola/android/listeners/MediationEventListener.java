// Stand-in for the Taboola SDK's com.taboola.android.listeners.MediationEventListener (not served by
// Maven Central): the callbacks of a widget's load and clicks.
package com.taboola.android.listeners;

public interface MediationEventListener {
    void onAdLoaded();

    void onAdFailedToLoad(String reason);

    void onAdClicked();

    void onAdClosed();

    void onAdLeftApplication();

    void onAdOpened();
}
