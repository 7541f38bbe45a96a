// Stand-in for Firebase Analytics' com.google.firebase.analytics.FirebaseAnalytics (not served by
// Maven Central): the event and parameter names the app uses; as the service would receive them, it
// keeps (and logs) the events and user properties it is given, so a run can read what the app sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    /** The events received, oldest first: each one's name and parameters. */
    public final List<Pair<String, Bundle>> events = new CopyOnWriteArrayList<>();
    public final Map<String, String> userProperties = new ConcurrentHashMap<>();

    private FirebaseAnalytics() {}

    public static FirebaseAnalytics getInstance(Context context) { return INSTANCE; }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "user property " + name + " = " + value);
        if (value == null) userProperties.remove(name); else userProperties.put(name, value);
    }

    public void setSessionTimeoutDuration(long milliseconds) {}

    /**
     * Unlike the real SDK, which queues events for upload, this stub only logs each one and keeps
     * a copy of it in events; a null bundle is kept as an empty one.
     */
    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "event " + name + " " + params);
        events.add(Pair.create(name, params == null ? new Bundle() : new Bundle(params)));
    }

    public static final class Event {
        public static final String SCREEN_VIEW = "screen_view";
        public static final String SHARE = "share";
        public static final String VIEW_ITEM = "view_item";

        private Event() {}
    }

    public static final class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String CONTENT_TYPE = "content_type";
        public static final String SCREEN_NAME = "screen_name";
        public static final String ITEM_CATEGORY = "item_category";
        public static final String METHOD = "method";

        private Param() {}
    }
}
