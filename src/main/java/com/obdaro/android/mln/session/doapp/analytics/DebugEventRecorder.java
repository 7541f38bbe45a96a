/*
 * Keeps an in-memory debug log of app activity. Each recorded activity pause or resume, screen
 * change, analytics event, internal call, crash and session start becomes a timestamped EventEntry
 * in entries and is logged through Timber. All of them except crashes and session starts are also
 * sent to Sentry as breadcrumbs. onEvent routes incoming events by type to the private record
 * methods, which also keep per-key counts of screens, category/action pairs and internal calls.
 * Entry times come from the injected Clock. getEntries hands out a snapshot copy, and nothing in
 * this class clears the list or the counts, so they grow for the life of the recorder.
 */
package com.obdaro.android.mln.session.doapp.analytics;

import android.app.Activity;
import android.content.Context;

import com.obdaro.android.mln.session.ReadableSessionInfo;
import com.obdaro.android.mln.session.events.BaseEventRecorder;
import com.obdaro.android.mln.session.events.Event;
import com.obdaro.android.mln.session.events.generic.GenericRecordableEvent;
import com.obdaro.android.mln.session.events.internal.InternalActivityEvent;
import com.obdaro.android.mln.session.events.view.ArticleScrollEvent;
import com.obdaro.android.mln.session.events.view.StreamScrollEvent;
import com.obdaro.android.mln.session.events.view.ViewEvent;
import com.obdaro.android.mln.session.sentry.SentryManager;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.annotations.Expose;

import io.sentry.event.Breadcrumb;
import io.sentry.event.BreadcrumbBuilder;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.threeten.bp.Clock;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;

import rx.Subscription;

import timber.log.Timber;

public class DebugEventRecorder extends BaseEventRecorder {
    /**
     * Type tags stored in EventEntry.type; session start entries use the literal "sessionStart"
     * instead of a constant.
     */
    public static final String EVENT_TYPE_ACTIVITY_PAUSE = "onActivityPaused";
    public static final String EVENT_TYPE_ACTIVITY_RESUME = "onActivityResumed";
    public static final String EVENT_TYPE_EVENT = "event";
    public static final String EVENT_TYPE_SCREEN = "screen";
    public static final String EVENT_TYPE_INTERNAL_ACTIVITY = "internalActivity";
    /**
     * DateTimeFormatter is immutable and thread-safe, so one static instance serves every
     * recorder.
     */
    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("YYYY-MM-dd HH:mm:ss.SSS Z");
    private final boolean sendToGist;
    private Clock clock;
    /**
     * Appended to in call order and never removed from; getEntries copies it.
     */
    private List<EventEntry> entries = Lists.newArrayList();
    /**
     * Keyed "Category=<category>,Action=<action>"; label and value are not part of the key.
     */
    private Map<String, Integer> eventCounts = Maps.newHashMap();
    /**
     * Keyed by the screen string taken from ViewEvent.getNavigationContextString.
     */
    private Map<String, Integer> screenCounts = Maps.newHashMap();
    /**
     * Keyed by the class name immediately followed by the method name, with no separator.
     */
    private Map<String, Integer> debugCounts = Maps.newHashMap();
    private Subscription endSessionSubscription;

    /**
     * The clock is read by addEntry on every entry, so it must be set; sendToGist is always false
     * for instances built here.
     */
    public DebugEventRecorder(Clock clock) {
        this.clock = clock;
        this.sendToGist = false;
    }

    /**
     * The time is read from the injected clock when the entry is recorded and stored as a
     * formatted string, so the clock's zone decides the offset shown.
     */
    private void addEntry(String type, String data) {
        entries.add(new EventEntry(FORMATTER.format(ZonedDateTime.now(clock)), type, data));
    }

    /**
     * Writes only to Timber and the entry log; unlike the other record paths it sends no Sentry
     * breadcrumb and updates no count.
     */
    public void onCrash() {
        Timber.d("%s: %s", EVENT_TYPE_EVENT, "Application Crashed");
        addEntry(EVENT_TYPE_EVENT, "Application Crashed");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Timber.d(" %s: %s", EVENT_TYPE_ACTIVITY_PAUSE, activity.getClass());

        // Breadcrumb timestamps come from new Date(), the device time, not from the injected
        // clock, so under a fixed test clock they differ from the entry time.
        SentryManager.addBreadcrumb(new BreadcrumbBuilder()
                .setLevel(Breadcrumb.Level.DEBUG)
                .setMessage(activity.getClass() + " paused")
                .setCategory("Activity Paused")
                .setType(Breadcrumb.Type.NAVIGATION)
                .setTimestamp(new Date())
                .build());

        // The entry stores only the simple class name, while the log line and breadcrumb use
        // Class.toString, which includes the "class " prefix and the package.
        addEntry(EVENT_TYPE_ACTIVITY_PAUSE, activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Timber.d("%s: %s", EVENT_TYPE_ACTIVITY_RESUME, activity.getClass());
        SentryManager.addBreadcrumb(new BreadcrumbBuilder()
                .setLevel(Breadcrumb.Level.DEBUG)
                .setMessage(activity.getClass() + " resumed")
                .setCategory("Activity Resumed")
                .setType(Breadcrumb.Type.NAVIGATION)
                .setTimestamp(new Date())
                .build());
        addEntry(EVENT_TYPE_ACTIVITY_RESUME, activity.getClass().getSimpleName());
    }

    private void recordScreenChange(String screen) {
        Timber.d("onScreenChange: " + screen);
        SentryManager.addBreadcrumb(new BreadcrumbBuilder()
                .setLevel(Breadcrumb.Level.DEBUG)
                .setMessage("Moved to screen: " + screen)
                .setCategory("ScreenChange")
                .setType(Breadcrumb.Type.NAVIGATION)
                .setTimestamp(new Date())
                .build());

        addEntry(EVENT_TYPE_SCREEN, screen);
        // A missing key reads as null and starts at 1, so the first visit to "home" stores 1 and
        // the second stores 2.
        Integer count = screenCounts.get(screen);
        count = count == null ? 1 : count + 1;
        screenCounts.put(screen, count);
    }

    private void recordEvent(String category, String action,
                             String label, Optional<Long> value) {
        // value.orNull() turns an absent Optional into null, which prints as "null" in the log,
        // the breadcrumb and the entry.
        Timber.d("onEvent: Category=%s, Action=%s, Label=%s, Value=%s", category, action, label, value.orNull());
        // The breadcrumb category is the event action, and its type is USER rather than the
        // NAVIGATION used for screen, activity and internal breadcrumbs.
        SentryManager.addBreadcrumb(new BreadcrumbBuilder()
                .setLevel(Breadcrumb.Level.DEBUG)
                .setMessage(action + " for Category:" + category + ": Label:" + label + ": Value:" + value.orNull())
                .setCategory(action)
                .setType(Breadcrumb.Type.USER)
                .setTimestamp(new Date())
                .build());

        addEntry(EVENT_TYPE_EVENT, "Category=" + category + ","
                + "Action=" + action + ","
                + "Label=" + label + ","
                + "value=" + value.orNull());
        // For category "nav" and action "tap" the key is "Category=nav,Action=tap"; two such
        // events with different labels both land on it, giving 2.
        Integer count = eventCounts.get("Category=" + category + ",Action=" + action);
        count = count == null ? 1 : count + 1;
        eventCounts.put("Category=" + category + ",Action=" + action, count);
    }

    private void recordDebug(String className, String action) {
        // Locale.US keeps the message format independent of the device locale.
        final String message = String.format(Locale.US, "className=%s action=%s", className, action);
        Timber.v("internalActivity: %s", message);
        Timber.v("internalActivity: " + message);
        SentryManager.addBreadcrumb(new BreadcrumbBuilder()
                .setLevel(Breadcrumb.Level.DEBUG)
                .setMessage(action + " from " + className)
                .setCategory("InternalActivity")
                .setType(Breadcrumb.Type.NAVIGATION)
                .setTimestamp(new Date())
                .build());

        addEntry(EVENT_TYPE_INTERNAL_ACTIVITY, message);
        // Reuses the parameter as the count key; className "Foo" with action "onStart" gives the
        // key "FooonStart".
        className = className + action;
        Integer count = debugCounts.get(className);
        count = count == null ? 1 : count + 1;
        debugCounts.put(className, count);
    }

    @Override
    public void onEvent(Event event) {
        // Branches are tested in order and only the first match runs, so an event of more than one
        // listed type is handled by the earliest branch; events of any other type are dropped
        // without an entry.
        if (event instanceof InternalActivityEvent) {
            recordDebug(((InternalActivityEvent) event).getClassName(), ((InternalActivityEvent) event).getMethodName());
        } else if (event instanceof GenericRecordableEvent) {
            final GenericRecordableEvent e = (GenericRecordableEvent) event;
            // Generic events carry no value, so absent is passed and recorded as null.
            recordEvent(e.getEventCategory(), e.getEventAction(), e.getEventLabel(), Optional.<Long>absent());
        } else if (event instanceof StreamScrollEvent) {
            final StreamScrollEvent e = (StreamScrollEvent) event;
            recordEvent(e.getEventCategory(), e.getEventAction(), e.getEventLabel(), e.getEventValue());
        } else if (event instanceof ArticleScrollEvent) {
            final ArticleScrollEvent e = (ArticleScrollEvent) event;
            recordEvent(e.getEventCategory(), e.getEventAction(), e.getEventLabel(), e.getEventValue());
        } else if (event instanceof ViewEvent) {
            // Any remaining ViewEvent counts as a screen change keyed by its navigation context
            // string.
            recordScreenChange(((ViewEvent) event).getNavigationContextString());
        }
    }

    @Override
    public void startSession(Context context, String appName, String appVersion, ReadableSessionInfo info) {

        // super.startSession calls attach first, so the application context is stored before the
        // entry is written.
        super.startSession(context, appName, appVersion, info);
        Timber.d("startSession for %s - %s : start session %s at %s", appName, appVersion, info
                .getSessionId(), info.getStartDate());
        // The entry's time and the time inside the message both come from the clock now, not from
        // info.getStartDate(), which is only logged.
        addEntry("sessionStart", "Session " + info.getSessionId() + " @" + FORMATTER.format(ZonedDateTime.now(clock)));
    }

    /**
     * Ending a session adds no entry and clears nothing, so later sessions' entries follow on in
     * the same list.
     */
    @Override
    public void endSession(Context context, ReadableSessionInfo info) {
    }

    /**
     * Returns an immutable copy taken at call time, so later entries do not appear in it and
     * callers cannot change the log through it.
     */
    public Iterable<EventEntry> getEntries() {
        return ImmutableList.copyOf(entries);
    }

    /**
     * Non-static inner class, so each instance holds a reference to its recorder; time is the
     * string produced by FORMATTER.
     */
    public class EventEntry {
        public String time;
        public String type;
        public String data;

        public EventEntry(String time, String type, String data) {
            this.time = time;
            this.type = type;
            this.data = data;
        }
    }

    private class Summary {
        @Expose
        List<EventEntry> events;
        @Expose
        Map<String, Integer> eventSummary;
        @Expose
        Map<String, Integer> screenSummary;
        @Expose
        Map<String, Integer> internalSummary;
    }
}
