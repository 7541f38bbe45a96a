/*
 * Lets the alert presenters drive a banner without knowing its widgets: each show pass sets icon,
 * background, severity and title, and taps go out through launchUri or launchClickAction.
 */
package com.obdaro.android.mln.app.ui.stream.presenters.alerts;

import androidx.annotation.Nullable;

import com.obdaro.mlndata.content.impl.ClickAction;
import com.obdaro.mlndata.content.uri.MlnUri;

/**
 * The view of a home-screen alert banner (content alert or live tile): a title, an icon, a
 * background image and a severity colour, and the navigation a tap on it starts.
 */
public interface AppAlertView {

    /**
     * The live tile maps its alert's severity name onto these constants; the content alert only
     * ever yields MEDIUM or HIGH.
     */
    enum Severity {
        LOW,
        MEDIUM,
        HIGH
    }

    enum Icon {
        DEFAULT,
        NEWS,
        WEATHER
    }

    /** Null returns to the stream's tint colour. */
    void setSeverity(@Nullable Severity severity);

    /** An icon image URL; null clears the icon. */
    void setIcon(String url);

    /** One of the app's own icons; null clears the icon. */
    void setIcon(@Nullable Icon icon);

    /** Null hides the background image. */
    void setBackground(String imageUrl);

    void setAlertTitle(String title);

    void launchClickAction(ClickAction clickAction);

    void launchUri(MlnUri... uris);
}
