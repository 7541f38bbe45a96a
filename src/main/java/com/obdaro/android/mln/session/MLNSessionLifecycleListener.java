/*
 * Forwards Android activity lifecycle callbacks to the analytics session. Each callback fetches
 * the session with MLNSession.getExistingInstance and calls the matching record method. The
 * listener registers itself in its constructor, so every instance made forwards each callback once
 * more; removeCallbacks undoes the registration.
 */
package com.obdaro.android.mln.session;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obdaro.android.mln.application.MobileLocalNews;

/**
 * Hands the lifecycle of every screen of the app to the current analytics session; it registers
 * itself with the application when made.
 */
public class MLNSessionLifecycleListener implements Application.ActivityLifecycleCallbacks {

    /**
     * The listener is live as soon as it is constructed, so keep the instance to pass it to
     * removeCallbacks later.
     */
    public MLNSessionLifecycleListener(MobileLocalNews app) {
        app.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Pass the same app given to the constructor, or the callbacks stay registered.
     */
    public void removeCallbacks(MobileLocalNews app) {
        app.unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // The session is looked up on every callback instead of being held, so the listener
        // forwards to whatever instance getExistingInstance returns at that moment.
        MLNSession.getExistingInstance(activity).recordActivityCreated(activity);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        MLNSession.getExistingInstance(activity).recordActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        MLNSession.getExistingInstance(activity).recordActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        MLNSession.getExistingInstance(activity).recordActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        MLNSession.getExistingInstance(activity).recordActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        MLNSession.getExistingInstance(activity).recordActivityDestroyed(activity);
    }
}
