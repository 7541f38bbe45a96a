/*
 * Callbacks for web page signals, one method per signal name (event, navigate, open, height and
 * ready), each given the parsed signal object or value.
 */
package com.obdaro.android.mln.web.signals;

/**
 * Receives the signals a web page sends to the app (see {@link PreSignal}), as dispatched by
 * {@link com.obdaro.android.mln.articles.web.extensions.MLNSignalExtension}.
 */
public interface SignalReceiver {
    void onAppEventSignal(AppEventSignal signal);

    void onNavigationSignal(NavigationSignal signal);

    void onOpenSignal(OpenSignal signal);

    /** The page's content height changed, in dip. */
    void onHeightChangeSignal(float dip);

    /** The page has loaded and connected to the app. */
    void onReadySignal();
}
