/*
 * Keeps one process-wide analytics session and passes every activity lifecycle callback and event
 * on to a list of recorders. getExistingInstance and getNewInstance guard the static instance with
 * sCreationLock. The first restores the most recently stored SessionInfo when there is one; the
 * second ends any current session and builds a fresh one. buildInstance always attaches a counting
 * recorder and a debug recorder, adds further recorders only when their settings are present, and
 * chooses the paywall mode from an advanced-settings override. Session info is written to disk on
 * the IO scheduler each time an activity pauses, through a queue that is completed when the
 * session ends.
 */
package com.obdaro.android.mln.session;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.obdaro.android.mln.BuildConfig;
import com.obdaro.android.mln.analytics.usecases.CustomEventDataMapper;
import com.obdaro.android.mln.analytics.usecases.TrackEventUseCase;
import com.obdaro.android.mln.app.activity.RouterActivity;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.debug.DebugUtils;
import com.obdaro.android.mln.features.privacymanager.PrivacyManager;
import com.obdaro.android.mln.features.privacymanager.PrivacyManagerFactory;
import com.obdaro.android.mln.session.chartbeat.ChartbeatAnalyticRecorder;
import com.obdaro.android.mln.session.comscore.ComscoreEventRecorder;
import com.obdaro.android.mln.session.doapp.analytics.CounterRecorder;
import com.obdaro.android.mln.session.doapp.analytics.DebugEventRecorder;
import com.obdaro.android.mln.session.events.Event;
import com.obdaro.android.mln.session.events.MLNEventFactory;
import com.obdaro.android.mln.session.quantcast.analytics.QuantcastAnalyticsRecorder;
import com.obdaro.android.mln.session.sentry.SentryManager;
import com.obdaro.android.mln.tester.AdvancedSettingsFragment;
import com.obdaro.android.tools.data.DataUtils;
import com.obdaro.android.tools.data.PlayServicesUtils;
import com.obdaro.mlndata.content.SettingRetriever;
import com.obdaro.mlndata.content.warden.ContentWarden;
import com.obdaro.paywall.FailSafePaywall;
import com.obdaro.paywall.Paywall;
import com.obdaro.paywall.PaywallService;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.gson.Gson;

import io.sentry.Sentry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;

import org.threeten.bp.Clock;
import org.threeten.bp.Duration;
import org.threeten.bp.ZonedDateTime;

import rx.Observer;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

import timber.log.Timber;

public class MLNSession implements MLNMetricCounter, ReadableSessionInfo, AdMetricCounter {
    /**
     * Ten minutes in milliseconds: 10 × 60 × 1000 = 600000.
     */
    public static final long APP_TIMEOUT_LENGTH = 10L * 60L * 1000L;

    /**
     * Guards sInstance and sLifecycleListener; buildInstance, both instance getters and the
     * listener start and stop methods synchronize on it, and because Java locks are reentrant
     * getNewInstance can call buildInstance while already holding it.
     */
    private static final Object sCreationLock = new Object();

    private static MLNSession sInstance;

    private static MLNSessionLifecycleListener sLifecycleListener;

    /**
     * Set by recordNextLaunchReason and cleared by recordActivityCreated once it has recorded an
     * app-open event, so only the first activity created after the flag is set produces one.
     */
    private static AtomicBoolean shouldRecordNextLaunch = new AtomicBoolean(false);

    private final String appName;
    private final String appVersion;
    private boolean mDebugMode = false;
    /**
     * Also the first entry in mRecorders; the metric getters read their counts from it, so it
     * receives every event the other recorders receive.
     */
    private CounterRecorder mCountingRecorder;
    /**
     * Copy-on-write, so a recorder can be added while another thread is iterating in one of the
     * fan-out loops without a ConcurrentModificationException.
     */
    private List<EventRecorder> mRecorders;
    private Clock mClock;
    /**
     * Holds the session id, start and end dates and location; start, end and recordEvent move its
     * end time forward using mClock.
     */
    private SessionInfo mInfo;
    /**
     * Built in the constructor with a reference to this session.
     */
    private MLNEventFactory mEventFactory = null;
    private SessionPersistenceService sessionPersistenceService;
    /**
     * Assigned in buildInstance on every path before the instance is returned.
     */
    private Paywall mPaywall;
    /**
     * Assigned last in buildInstance.
     */
    private PrivacyManager privacyManager;
    private final TrackEventUseCase trackEventUseCase = new TrackEventUseCase();

    /**
     * A null clock falls back to the system default zone clock. The counting recorder is added
     * here, so every session holds at least one recorder before buildInstance adds more.
     */
    private MLNSession(String appName, Clock c, SessionInfo info) {
        if (c == null) {
            c = Clock.systemDefaultZone();
        }
        this.mClock = c;
        this.mInfo = info;
        this.mRecorders = new CopyOnWriteArrayList<EventRecorder>();
        this.mCountingRecorder = new CounterRecorder();
        this.mRecorders.add(mCountingRecorder);
        this.appName = appName;
        this.appVersion = "v5.09.02";
        mEventFactory = new MLNEventFactory(this);
        // Each session owns its own persistence queue; end() completes it.
        sessionPersistenceService = new SessionPersistenceService();
    }

    /**
     * Builds a Session Instance
     *
     * @param context the context to init from
     * @param restore if a previously stored session from the file system can be revived
     * @return the created session instance
     */
    private static MLNSession buildInstance(Context context, boolean restore) {
        // The creation lock is held for the whole build, so two callers cannot build sessions at
        // the same time.
        synchronized (sCreationLock) {
            final MobileLocalNews mln = (MobileLocalNews) context.getApplicationContext();
            final Clock c = Clock.systemDefaultZone();
            final SettingRetriever settingRetriever = MobileLocalNews.getSettingRetriever();
            // Falls back to a default display name when no name setting exists.
            final String appName = settingRetriever.getSettingForKey("name").or("Example Local News");
            SessionInfo lastSession = SessionInfo.getExistingMostRecentSession(context, DataUtils.gson());
            final SessionInfo initInfo;
            // A new SessionInfo is made when nothing is stored or restore is false; the stored
            // session, which may be null, is passed to it as the previous one.
            if (lastSession == null || !restore) {
                initInfo = SessionInfo.getNewSessionInfo(context, c, lastSession);
            } else {
                initInfo = lastSession;
            }

            final MLNSession session = new MLNSession(appName, c, initInfo);
            // Added after the counting recorder, so every event reaches the counter first and then
            // the debug recorder.
            session.addRecorder(new DebugEventRecorder(c));
            // Repository setup for the tracking use case runs only in builds with the Firebase
            // flag on.
            if (BuildConfig.USE_FIREBASE) {
                session.trackEventUseCase.repositorySetup(context);
            }
            final String cid = settingRetriever.getSettingForKey("COMSCORE_CLIENT_ID").orNull();
            final String sec = settingRetriever.getSettingForKey("COMSCORE_PUB_SEC").orNull();


            // Both the client id and the publisher secret must be non-empty; if either is missing
            // the recorder is skipped and only a log line is written.
            if (Strings.isNullOrEmpty(cid) || Strings.isNullOrEmpty(sec)) {
                Timber.d("Disabling ComScore Analytics");

            } else {
                final Optional<EventRecorder> eventRecorderOptional = createComscoreRecorder(cid, sec);
                if (eventRecorderOptional.isPresent()) {
                    session.addRecorder(eventRecorderOptional.get());
                    Timber.d("Attaching ComScore Analytics");
                } else {
                    Timber.d("Failed loading extension for ComScore Analytics");
                }
            }

            // Chartbeat Analytics
            final String chartbeatAccountId = settingRetriever.getSettingForKey(
                    "CHARTBEAT_ACCOUNT_ID").orNull();
            final String chartbeatDomain = settingRetriever
                    .getSettingForKey("CHARTBEAT_DOMAIN")
                    .orNull();
            // Both settings are needed; if either is missing the recorder is skipped and only a
            // log line is written.
            if (Strings.isNullOrEmpty(chartbeatAccountId)
                    || Strings.isNullOrEmpty(chartbeatDomain)) {
                Timber.d("Disabling Chartbeat Analytics because setting(s) are not present.");
            } else {
                session.addRecorder(
                        new ChartbeatAnalyticRecorder(context.getApplicationContext(),
                                chartbeatAccountId,
                                chartbeatDomain
                        )
                );
            }


            // Quantcast Analytics
            final String qcId = settingRetriever.getSettingForKey("QUANTCAST_ID").orNull();

            // Absent when the id is null or empty or Play Services is unavailable.
            final Optional<EventRecorder> maybeQcRecorder = createQuantcastRecorder(
                    context,
                    qcId
            );
            if (maybeQcRecorder.isPresent()) {
                Timber.d("Attaching Partner Quantcast Analytics");
                session.addRecorder(maybeQcRecorder.get());
            } else {
                Timber.d("Failed loading extension for Quantcast Analytics");
            }


            // Runs of whitespace become underscores, then non-word characters are dropped:
            // "Example Local News" becomes Example_Local_News, and the directory is
            // Example_Local_News-paywall under the app's files dir.
            final String sanitizedAppName = "Example Local News".replaceAll("\\s+", "_")
                    .replaceAll("\\W", "");
            final File paywallDir = new File(
                    context.getFilesDir(),
                    sanitizedAppName + "-paywall"
            );

            // The directory is created before any paywall service is given it.
            if (!paywallDir.exists()) {
                paywallDir.mkdirs();
            }


            final AdvancedSettingsFragment.PaywallOverride paywallOverride = AdvancedSettingsFragment.getPaywallOverride(
                    MobileLocalNews.getSharedPreferences(context));

            // The OFF and DEBUG overrides skip the remote config; any other value takes the
            // production path.
            if (paywallOverride.equals(AdvancedSettingsFragment.PaywallOverride.OFF)) {
                session.mPaywall = PaywallService.createDisabledService(paywallDir);
            } else if (paywallOverride.equals(AdvancedSettingsFragment.PaywallOverride.DEBUG)) {
                session.mPaywall = PaywallService.createDebugService(paywallDir);
            } else {
                // Production mode
                // get remote config
                final String paywallJson = settingRetriever
                        .<String>getSettingForKey("PAYWALL_CONFIG").orNull();

                // An HTTP client is built only on the production path and handed to the parsed
                // service.
                final OkHttpClient httpClient = mln.buildHttpClient().build();
                // Construct a paywall instance
                try {
                    // Parses the PAYWALL_CONFIG JSON, which may be null. On failure, normal builds
                    // fall back to a disabled service, while test builds rethrow the exception out
                    // of buildInstance.
                    final PaywallService service = PaywallService.parse(
                            paywallJson,
                            paywallDir,
                            httpClient
                    );
                    session.mPaywall = new FailSafePaywall(service);
                } catch (Exception e) {
                    if (BuildConfig.TEST_MODE) {
                        throw e;
                    }
                    Timber.e(e, "Failed to construct paywall, using disabled ");
                    session.mPaywall = PaywallService.createDisabledService(paywallDir);
                }
            }

            // Every branch above assigns mPaywall before this log line reads its status.
            Timber.d("PAYWALL Enabled: %s (auth=%b)", session.mPaywall.getStatus()
                    .isPaywallEnabled(), session.mPaywall.getStatus().isUserAuthorized());

            // Test builds always run with debug logging on.
            if (BuildConfig.TEST_MODE) {
                session.setDebugMode(true);
            }


            // The setting retriever is cast to ContentWarden; if it is of another type this throws
            // ClassCastException and no session is built.
            session.privacyManager = PrivacyManagerFactory.INSTANCE
                    .init(context, (ContentWarden) settingRetriever, false);
            return session;
        }
    }

    /**
     * Attempts to create quantcast event recorder
     *
     * @param context the application context used
     * @param qcid    the quantcast id to init the listener with
     * @return the maybe listener
     */
    private static Optional<EventRecorder> createQuantcastRecorder(Context context, String qcid) {
        // Yields a recorder only when the id is non-empty and Play Services is available.
        final boolean playServicesAvailable = PlayServicesUtils.isGooglePlayServicesAvailable(context);
        return (!Strings.isNullOrEmpty(qcid) && playServicesAvailable)
                ? Optional.<EventRecorder>of(new QuantcastAnalyticsRecorder(qcid))
                : Optional.<EventRecorder>absent();
    }

    /**
     * Attempts to create comscore recorder
     *
     * @param clientId        Client Id
     * @param publisherSecret Publisher Secret
     * @return the maybe listener
     */
    private static Optional<EventRecorder> createComscoreRecorder(String clientId, String publisherSecret) {
        return Optional.<EventRecorder>of(new ComscoreEventRecorder(clientId, publisherSecret));
    }

    /**
     * Configures Sentry
     *
     * @param context the context used to configure with
     */
    public static void configureSentry(Context context) {
        final String dsnOverride = "";
        final String dsn;
        final String minVersionString;
        // A non-empty override is used as the DSN, with no minimum version.
        if (!Strings.isNullOrEmpty(dsnOverride)) {
            Timber.i("Setting APP DSN to Debug override");
            dsn = dsnOverride;
            minVersionString = null;
        } else {
            // in test mode, only the test app takes its DSN from the settings
            if (!(BuildConfig.TEST_MODE && !("1350".equals(MobileLocalNews.getAppId())))) {
                Timber.i("Using DSN From settings");
                final SettingRetriever settingRetriever = MobileLocalNews.getSettingRetriever();
                dsn = settingRetriever.getSettingForKey("SENTRY_V2_DSN").orNull();
                minVersionString = settingRetriever.getSettingForKey("SENTRY_MIN_VERSION")
                        .orNull();
            } else {
                Timber.i("In test mode but not in the test app so we will only store events");
                dsn = null;
                minVersionString = null;
            }
        }
        // Lowercased with any -dev suffix removed, so a dev build compares like its release
        // version.
        final String currentVersion = "v5.09.02".toLowerCase().replace("-dev", "");

        // Sentry and the debug utilities are set up only when a DSN exists and SentryManager
        // accepts the current version against the minimum.
        if (dsn != null && SentryManager.isValidVersion(minVersionString, currentVersion)) {
            DebugUtils.init(context); // if we allow sentry, allow debug utils.
            // A stored client with a non-null release is treated as already configured.
            if (Sentry.getStoredClient().getRelease() == null) {
                // only configure once
                SentryManager.configureSentry(context, dsn, Looper.getMainLooper().getThread());
            }
        }
    }

    /**
     * marks the next launching activity as new
     */
    public static void recordNextLaunchReason() {
        // The flag is read and cleared by the next recordActivityCreated call.
        shouldRecordNextLaunch.set(true);
    }

    /**
     * Gets the existing instance or creates a new one
     *
     * @param context the context this is called from
     * @return the existing or restored session
     */
    public static MLNSession getExistingInstance(Context context) {
        // Restore mode revives the last stored SessionInfo, and attachToContext is called instead
        // of start, so recorders attach without beginning a new session.
        synchronized (sCreationLock) {
            if (sInstance == null) {
                sInstance = buildInstance(context, true);
                sInstance.attachToContext(context);
                Timber.d("Existing Instance: Restored session instance %s", sInstance.getSessionId());
            }
            return sInstance;
        }
    }

    /**
     * Creates a new instance of the MLNSession
     *
     * @param context the context this is called from
     * @return the created session
     */
    public static MLNSession getNewInstance(Context context) {
        synchronized (sCreationLock) {
            // The old session is ended first, which removes the lifecycle listener, calls each
            // recorder's endSession and completes its persistence queue; only then is the
            // replacement built and started.
            if (sInstance != null) {
                Timber.d("Creating new session and called end session for %s", sInstance.getSessionId());
                sInstance.end(context);
            }
            sInstance = buildInstance(context, false);
            Timber.d("New Instance: Created all new instance %s", sInstance.getSessionId());
            sInstance.start(context);
        }
        return sInstance;
    }

    public void addRecorder(EventRecorder eventRecorder) {
        mRecorders.add(eventRecorder);
    }

    /**
     * Creates the shared lifecycle listener if none exists, stamps the end time, then calls
     * startSession on each recorder with the app name, version and this session.
     */
    public void start(Context context) {
        startLifecycleListener(context);
        mInfo.updateEndTime(mClock);
        if (!mRecorders.isEmpty()) {
            for (EventRecorder rec : mRecorders) {
                rec.startSession(context, appName, appVersion, this);
            }
        }

    }

    /**
     * Used for restored sessions: recorders attach without a startSession call, and the end time
     * is left as stored.
     */
    public void attachToContext(Context context) {
        startLifecycleListener(context);
        if (!mRecorders.isEmpty()) {
            for (EventRecorder rec : mRecorders) {
                rec.attach(context, appName, appVersion);
            }
        }
    }

    /**
     * The listener is removed before recorders end, and the persistence queue is completed last;
     * store requests made after that are not written.
     */
    public void end(Context context) {
        endLifecycleListener(context);
        mInfo.updateEndTime(mClock);
        if (!mRecorders.isEmpty()) {
            for (EventRecorder rec : mRecorders) {
                rec.endSession(context, this);
            }
        }
        sessionPersistenceService.end();
    }

    /**
     * One listener exists per process; it is created on the first start or attach and reused by
     * later sessions until end clears it.
     */
    private void startLifecycleListener(Context context) {
        synchronized (sCreationLock) {
            if (sLifecycleListener == null) {
                sLifecycleListener = new MLNSessionLifecycleListener(MobileLocalNews.getInstance(context));
            }
        }
    }

    /**
     * Unregisters the callbacks from the application object and clears the static field, so the
     * next start or attach creates a fresh listener.
     */
    private void endLifecycleListener(Context context) {
        synchronized (sCreationLock) {
            if (sLifecycleListener != null) {
                sLifecycleListener.removeCallbacks(MobileLocalNews.getInstance(context));
                sLifecycleListener = null;
            }
        }
    }

    /**
     * The counts come from the counting recorder, which receives every recorded event.
     */
    @Override
    public int getArticlesViewed() {
        return mCountingRecorder.getArticlesViewed();
    }

    @Override
    public int getBannerAdRotations() {
        return mCountingRecorder.getBannerAdRotations();
    }

    @Override
    public int getCategoriesVisited() {
        return mCountingRecorder.getCategoriesVisited();
    }

    public Clock getClock() {
        return mClock;
    }

    /**
     * Package-private; later end-time updates and isExpired use the clock set here.
     */
    void setClock(Clock c) {
        this.mClock = c;
    }

    /**
     * Duration and dates come from SessionInfo, whose end date moves forward on start, end and
     * each recorded event.
     */
    @Override
    public Duration getDuration() {
        return mInfo.getDuration();
    }

    @Override
    public ZonedDateTime getEndDate() {
        return mInfo.getEndDate();
    }

    public MLNEventFactory getEventFactory() {
        return mEventFactory;
    }

    @Override
    public SessionInfo getLastSession() {
        return mInfo.getLastSession();
    }

    @Override
    public double getLatitude() {
        return mInfo.getLatitude();
    }

    @Override
    public double getLongitude() {
        return mInfo.getLongitude();
    }

    @Override
    public String getSessionId() {
        return mInfo.getSessionId();
    }

    @Override
    public ZonedDateTime getStartDate() {
        return mInfo.getStartDate();
    }

    @Override
    public int getSubcategoriesVisited() {
        return mCountingRecorder.getSubcategoriesVisited();
    }

    public boolean inDebugMode() {
        return mDebugMode;
    }

    @Override
    public boolean isClosed() {
        return mInfo.isClosed();
    }

    /**
     * Tests if the current session is expired
     *
     * @param millisAgo the time in millis that is a max offset for the session being expired from now
     * @return true if the session is expired
     */
    public boolean isExpired(long millisAgo) {
        // Measures time since the last end-time update, not since the session started. With
        // millisAgo = APP_TIMEOUT_LENGTH (600000), an end date 11 minutes ago gives 660000 >
        // 600000, so the result is true; exactly 10 minutes gives 600000, which is not greater, so
        // false.
        final ZonedDateTime currentTime = ZonedDateTime.now(mClock);
        final long timeOffset = Duration.between(mInfo.getEndDate(), currentTime).toMillis();
        return timeOffset > millisAgo;
    }

    /**
     * Queue Store
     */
    public void queueStore(Context context) {
        // Posts the current SessionInfo for an asynchronous write on the IO scheduler; the call
        // returns before the file is written.
        sessionPersistenceService.requestUpdate(context, DataUtils.gson(), mInfo);
    }

    public void recordActivityCreated(Activity activity) {
        /* New Application Opens */
        if (shouldRecordNextLaunch.get()) {
            // A null or empty launch reason from the intent counts as a launcher open, and any
            // other value as a push open.
            String reason = RouterActivity.getLaunchReason(activity.getIntent());

            if (!Strings.isNullOrEmpty(reason)) {
                /* App open from push notification */
                Timber.d("App opened from push: %s", reason);
                // Each open goes both to the session's recorders and to the separate tracking use
                // case.
                recordEvent(new MLNEventFactory(this).createPushAppOpenEvent(reason));
                trackEventUseCase.invoke(CustomEventDataMapper.INSTANCE.mapAppOpenFromPushEventData(reason));
            } else {
                /* App open from launcher */
                Timber.d("App opened from launcher");
                recordEvent(new MLNEventFactory(this).createAppOpenFromLauncherEvent());
                trackEventUseCase.invoke(CustomEventDataMapper.INSTANCE.mapAppOpenFromLauncherEventData());
            }
            // Cleared after recording, so later activities created in the same launch do not count
            // as new opens.
            shouldRecordNextLaunch.set(false);
        }
        // Recorders see the created activity only after any app-open event has been recorded.
        if (!mRecorders.isEmpty()) {
            for (EventRecorder rec : mRecorders) {
                rec.onActivityCreated(activity);
            }
        }
    }

    public void recordActivityDestroyed(Activity activity) {
        if (!mRecorders.isEmpty()) {
            for (EventRecorder rec : mRecorders) {
                rec.onActivityDestroyed(activity);
            }
        }
    }

    public void recordActivityPaused(Activity activity) {
        if (!mRecorders.isEmpty()) {
            for (EventRecorder rec : mRecorders) {
                rec.onActivityPaused(activity);
            }
        }
        // Pausing is the point where the session is queued for writing, after the recorders have
        // seen the pause.
        queueStore(activity);
    }

    public void recordActivityResumed(Activity activity) {
        if (!mRecorders.isEmpty()) {
            for (EventRecorder rec : mRecorders) {
                rec.onActivityResumed(activity);
            }
        }
    }

    public void recordActivityStarted(Activity activity) {
        if (!mRecorders.isEmpty()) {
            for (EventRecorder rec : mRecorders) {
                rec.onActivityStarted(activity);
            }
        }
    }

    public void recordActivityStopped(Activity activity) {
        if (!mRecorders.isEmpty()) {
            for (EventRecorder rec : mRecorders) {
                rec.onActivityStopped(activity);
            }

        }
    }

    public void recordEvent(Event event) {
        // Each event extends the session's end time, and isExpired measures from that time.
        mInfo.updateEndTime(mClock);
        if (!mRecorders.isEmpty()) {
            for (EventRecorder rec : mRecorders) {
                rec.onEvent(event);
            }
        }
    }

    /**
     * Enabling plants a Timber DebugTree only if none is already planted, so repeated calls do not
     * duplicate log output; disabling only clears the flag and leaves any planted tree in place.
     */
    public void setDebugMode(boolean debugMode) {
        this.mDebugMode = debugMode;
        if (debugMode) {
            boolean debugTreeFound = false;
            for (Timber.Tree tree : Timber.forest()) {
                if (tree instanceof Timber.DebugTree) {
                    debugTreeFound = true;
                    break;
                }
            }
            if (!debugTreeFound) {
                Timber.plant(new Timber.DebugTree());
                Timber.i("Planted new DebugTree!");
            }
        }
    }

    public Paywall getPaywall() {
        return mPaywall;
    }

    /**
     * Gets the privacy manager.
     *
     * @return the privacy manager
     */
    public PrivacyManager getPrivacyManager() {
        return privacyManager;
    }


    /**
     * Writes SessionInfo to disk through a subject observed on the IO scheduler, which delivers
     * one request at a time, so writes from different threads do not overlap.
     */
    private static class SessionPersistenceService {
        /**
         * The serialized wrapper lets onNext be called from several threads at once, which a bare
         * PublishSubject does not allow.
         */
        private final Subject<SessionPersister, SessionPersister> updateBus = new SerializedSubject<>(
                PublishSubject.<SessionPersister>create()
        );
        private final Subscription updateSubscription;
        private boolean ended = false;

        {
            // Subscribed in an instance initializer, so the subscription exists before any request
            // can be posted.
            updateSubscription = updateBus
                    .observeOn(Schedulers.io())
                    .subscribe(
                            new Observer<SessionPersister>() {
                                @Override
                                public void onCompleted() {
                                    Timber.i("Ending session persistence service");
                                    // Set on the IO thread when completion arrives; requestUpdate
                                    // reads it to log requests that come late.
                                    ended = true;
                                    updateSubscription.unsubscribe();
                                }

                                @Override
                                public void onError(final Throwable e) {
                                    Timber.e(e, "Failed to propagate session update");
                                }

                                @Override
                                public void onNext(final SessionPersister sessionPersister) {
                                    // A failure in one persister is logged and swallowed so the
                                    // stream stays alive; an exception escaping onNext would
                                    // terminate it.
                                    try {
                                        sessionPersister.run();
                                    } catch (Throwable t) {
                                        Timber.e(t, "Failed while attempting to run session persister %s", sessionPersister);
                                    }
                                }
                            }
                    );
        }

        public SessionPersistenceService() {
        }

        public void requestUpdate(Context context, Gson gson, SessionInfo mInfo) {
            if (ended) {
                Timber.e(new Throwable(), "skipping update request after persister has ended");
            }
            updateBus.onNext(
                    new SessionPersister(
                            context,
                            gson,
                            mInfo
                    )
            );
        }

        public void end() {
            if (!ended) {
                updateBus.onCompleted();
            }
        }

        /**
         * One write job. It holds the context and Gson weakly so a queued job does not keep them
         * alive, and it skips the write if either has been collected.
         */
        private static class SessionPersister implements Runnable {
            private WeakReference<Context> wContext;
            private WeakReference<Gson> wGson;
            private SessionInfo mInfo;

            public SessionPersister(Context context, Gson gson, SessionInfo info) {
                // Keeps the application context, so the activity passed to queueStore is not
                // referenced.
                wContext = new WeakReference<Context>(context.getApplicationContext());
                wGson = new WeakReference<Gson>(gson);
                // SessionInfo is held strongly and serialized only when the job runs, so the file
                // reflects its state at write time, not at request time.
                mInfo = info;
            }

            @Override
            public void run() {
                final Context context = wContext.get();
                final Gson gson = wGson.get();

                if (context == null || gson == null || mInfo == null) {
                    return;
                }


                // The file location comes from SessionInfo; a missing parent directory or file is
                // created first, and a failure there is only logged before the write below is
                // attempted.
                File f = mInfo.getSessionInfoFile(context);
                if (!f.exists()) {
                    try {
                        File parent = f.getParentFile();
                        if (!parent.exists()) {
                            parent.mkdirs();
                        }
                        //noinspection ResultOfMethodCallIgnored
                        f.createNewFile();
                    } catch (IOException e) {
                        Timber.d(e, "Could not create session file!");
                    }
                }
                try {
                    // FileOutputStream truncates the file, so each write replaces the whole
                    // contents with the latest JSON.
                    final FileOutputStream fstream = new FileOutputStream(f);
                    final String serializedSession = gson.toJson(mInfo);
                    final OutputStreamWriter out = new OutputStreamWriter(fstream);
                    out.write(serializedSession);
                    out.flush();
                    out.close();
                    fstream.flush();
                    fstream.close();
                } catch (IOException e) {
                    Timber.e(e, "Failed to write out session");
                }
            }
        }
    }
}
