/*
 * Adds no handling of its own to BaseEventRecorder, so every call gets that base class's handling.
 * Its constructor keeps the Quantcast id it was given and logs it at debug level.
 */
package com.obdaro.android.mln.session.quantcast.analytics;

import com.obdaro.android.mln.session.events.BaseEventRecorder;

import timber.log.Timber;

/**
 * STAND-IN: the recorder for Quantcast analytics. The Quantcast SDK is not part of this build (not
 * in the tree, not served), so this recorder records nothing: it only keeps the id it was made for,
 * and the session attaches it as it would the real one.
 */
public class QuantcastAnalyticsRecorder extends BaseEventRecorder {

    private final String quantcastId;

    public QuantcastAnalyticsRecorder(String quantcastId) {
        this.quantcastId = quantcastId;
        Timber.d("Quantcast analytics for %s are not available in this build", quantcastId);
    }
}
