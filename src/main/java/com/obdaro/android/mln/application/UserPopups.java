/*
 * Starts onboarding over the home screen once the app is up. OnboardingActivity.newIntent decides
 * whether there is anything to show.
 */
package com.obdaro.android.mln.application;

import android.app.Activity;
import android.content.Intent;

import com.obdaro.android.mln.features.onboarding.views.OnboardingActivity;

/**
 * What the app shows the user over the home screen once it is up: onboarding, while some of its
 * steps are still to be done.
 */
public final class UserPopups {

    private UserPopups() {
    }

    public static void launchUserPopups(Activity activity) {
        final Intent onboarding = OnboardingActivity.newIntent(activity);
        // A null intent means onboarding has nothing left to show, so no activity is started.
        if (onboarding != null) {
            activity.startActivity(onboarding);
        }
    }
}
