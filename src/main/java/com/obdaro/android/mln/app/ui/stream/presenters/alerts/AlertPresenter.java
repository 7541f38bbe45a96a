package com.obdaro.android.mln.app.ui.stream.presenters.alerts;

import com.ixrotor.android.mln.streams.adapter.ListPresenter;

/**
 * Presents a home-screen alert banner; the banner's view reports taps to it.
 */
public interface AlertPresenter extends ListPresenter<AppAlertView> {
    /** The user tapped the alert: open what it points at. */
    void launchAlert();
}
