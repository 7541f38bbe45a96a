/*
 * Closes a popup web view that was opened over a parent web view. When the page asks to close the
 * window, the popup is removed from the container and the hidden parent is shown again.
 */
package com.obdaro.android.mln.categoryviewer;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class CustomWebChromeClient extends WebChromeClient {

    ViewGroup container;
    WebView parentWebView;
    WebView windowWebView;

    public CustomWebChromeClient(WebView parentWebView, WebView windowWebView, ViewGroup container){
        this.parentWebView = parentWebView;
        this.windowWebView = windowWebView;
        this.container = container;
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);

        // Does nothing if the popup was already closed or is no longer visible.
        if (!isWebWindowOpened()) return;

        container.removeView(windowWebView);

        parentWebView.setVisibility(View.VISIBLE);
        windowWebView = null;
    }

    private boolean isWebWindowOpened() {
        return (windowWebView != null && windowWebView.getVisibility() == View.VISIBLE);
    }
}
