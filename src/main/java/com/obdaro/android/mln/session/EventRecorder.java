/*
 * Lists the calls an analytics backend receives. The session calls pass only ReadableSessionInfo,
 * a read-only view of the record, and the six activity callbacks mirror the Android activity
 * lifecycle one to one. Every event arrives through onEvent, and each recorder picks out the types
 * it cares about with instanceof, as CounterRecorder does.
 */
package com.obdaro.android.mln.session;

import android.app.Activity;
import android.content.Context;

import com.obdaro.android.mln.session.events.Event;

/**
 * A receiver of the analytics session: the session hands every recorder its start and end, the
 * lifecycle of each screen and every event, in that order.
 */
public interface EventRecorder {

    void attach(Context context, String appName, String appVersion);

    void startSession(Context context, String appName, String appVersion, ReadableSessionInfo info);

    void endSession(Context context, ReadableSessionInfo info);

    void onActivityCreated(Activity activity);

    void onActivityDestroyed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityStarted(Activity activity);

    void onActivityStopped(Activity activity);

    void onEvent(Event event);
}
