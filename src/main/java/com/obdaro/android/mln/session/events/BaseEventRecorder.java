/*
 * Gives EventRecorder implementations empty defaults for every activity lifecycle callback, event
 * and session end, so subclasses override only what they need. It also keeps a weak reference to
 * the application context, stored by attach (which startSession calls) and read back through
 * getContext.
 */
package com.obdaro.android.mln.session.events;

import android.app.Activity;
import android.content.Context;

import com.obdaro.android.mln.session.EventRecorder;
import com.obdaro.android.mln.session.ReadableSessionInfo;
import com.google.common.base.Optional;

import java.lang.ref.WeakReference;

public abstract class BaseEventRecorder implements EventRecorder {
    /**
     * Null until attach runs; held weakly so the recorder does not keep the context alive.
     */
    private WeakReference<Context> wContext;

    @Override
    public void attach(Context context, String appName, String appVersion) {
        // Stores the application context, not the one passed in, so an Activity given here is not
        // retained.
        this.wContext = new WeakReference<>(context.getApplicationContext());
    }

    /**
     * attach or startSession must have run first, since wContext is null before that and this
     * throws NullPointerException; returns absent once the referent has been cleared.
     */
    protected final Optional<Context> getContext() {
        return Optional.fromNullable(wContext.get());
    }

    @Override
    public void onActivityCreated(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onEvent(Event event) {
    }

    @Override
    public void startSession(Context context, String appName, String appVersion, ReadableSessionInfo info) {
        attach(context, appName, appVersion);
    }

    @Override
    public void endSession(Context context, ReadableSessionInfo info) {
    }
}
