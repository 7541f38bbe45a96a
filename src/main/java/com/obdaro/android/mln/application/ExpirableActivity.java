/*
 * Keeps a screen from running without loaded content or with a stale session. onCreate decides
 * once whether the screen expires; if so, it starts the loading screen with this screen's intent
 * and finishes itself, and subclasses skip their own setup by checking isExpiring.
 */
package com.obdaro.android.mln.application;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.obdaro.android.mln.features.splash.views.AppLoadingActivity;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.android.mln.tester.AdvancedSettingsFragment;

/**
 * A screen that needs the app's loaded state and a live analytics session. When that state is gone
 * (the process was started again on this screen) or the session has expired (no activity for
 * {@link MLNSession#APP_TIMEOUT_LENGTH}, unless a tester turned the timeout off), the screen
 * expires: it sends its own intent through loading, which starts a new session and opens it again
 * once loaded, and finishes. Subclasses return early from onCreate while {@link #isExpiring()}.
 */
public abstract class ExpirableActivity extends MLNBaseActivity {

    /**
     * Fixed in onCreate and read by isExpiring; while loading is incomplete the session is not
     * consulted at all.
     */
    private boolean expiring;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // judged before this screen's creation reaches the session, which may record an app open
        expiring = !MobileLocalNews.isLoadingComplete() || (!AdvancedSettingsFragment.shouldOverrideSessionTimeout(this)
                && MLNSession.getExistingInstance(this).isExpired(MLNSession.APP_TIMEOUT_LENGTH));
        super.onCreate(savedInstanceState);
        if (expiring) {
            // CLEAR_TASK together with NEW_TASK empties the whole task, so back cannot return to
            // screens left from before the expiry.
            startActivity(AppLoadingActivity.newIntent(this, getIntent())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        }
    }

    public boolean isExpiring() {
        return expiring;
    }
}
