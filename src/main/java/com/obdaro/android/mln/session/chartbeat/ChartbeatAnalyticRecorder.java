/*
 * Adds no handling of its own to BaseEventRecorder, so session, activity and event calls get
 * whatever that base class does. Its constructor keeps the account id and domain it was given and
 * logs them at debug level.
 */
package com.obdaro.android.mln.session.chartbeat;

import android.content.Context;

import com.obdaro.android.mln.session.events.BaseEventRecorder;

import timber.log.Timber;

/**
 * STAND-IN: the recorder for Chartbeat analytics. The Chartbeat SDK is not part of this build (not
 * in the tree, not served), so this recorder records nothing: it only keeps the account it was made
 * for, and the session attaches it as it would the real one.
 */
public class ChartbeatAnalyticRecorder extends BaseEventRecorder {

    private final String accountId;
    private final String domain;

    public ChartbeatAnalyticRecorder(Context appContext, String accountId, String domain) {
        this.accountId = accountId;
        this.domain = domain;
        Timber.d("Chartbeat analytics for %s (%s) are not available in this build", accountId, domain);
    }
}
