package com.obdaro.android.mln.application;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.obdaro.android.mln.features.splash.views.AppLoadingActivity;

/**
 * A screen that needs the app's loaded state. When that state is gone (the process was started
 * again on this screen), the screen expires: it sends its own intent through loading, which opens it
 * again once loaded, and finishes. Subclasses return early from onCreate while {@link #isExpiring()}.
 */
public abstract class ExpirableActivity extends MLNBaseActivity {

    private boolean expiring;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!MobileLocalNews.isLoadingComplete()) {
            expiring = true;
            startActivity(AppLoadingActivity.newIntent(this, getIntent())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        }
    }

    public boolean isExpiring() {
        return expiring;
    }
}
