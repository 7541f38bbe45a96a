/*
 * Runs the app's startup sequence behind a splash screen that stays visible the whole time, then
 * opens the referring screen, if there is one, and finishes. Loading goes in three steps on the
 * main thread: fetch the app settings, then a concurrent batch of module loaders, then a second
 * concurrent batch of configuration loaders that reads what the first batch stored. Each
 * LoadingResult applies itself to this activity, so the public apply methods below are how results
 * reach the application object. Every subscription is kept in one CompositeSubscription. Any
 * failure cancels all of it and opens AppLoadingErrorActivity with a log trace captured by a
 * private Timber tree.
 */
package com.obdaro.android.mln.features.splash.views;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.splashscreen.SplashScreen;
import androidx.lifecycle.ViewModelProvider;

import com.obdaro.android.mln.BuildConfig;
import com.obdaro.android.mln.R;
import com.obdaro.android.mln.app.injection.AdModule;
import com.obdaro.android.mln.app.injection.ComplianceModule;
import com.obdaro.android.mln.app.injection.HomescreenModule;
import com.obdaro.android.mln.app.injection.PushModule;
import com.obdaro.android.mln.app.injection.WeatherModule;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.application.Persistence;
import com.obdaro.android.mln.application.loading.AdModuleLoader;
import com.obdaro.android.mln.application.loading.AdRequestLoader;
import com.obdaro.android.mln.application.loading.ArticleTemplateLoader;
import com.obdaro.android.mln.application.loading.LoadingResult;
import com.obdaro.android.mln.application.loading.PushModuleLoader;
import com.obdaro.android.mln.application.loading.PushRegistoryLoader;
import com.obdaro.android.mln.application.loading.StartSessionLoader;
import com.obdaro.android.mln.application.loading.WeatherModuleLoader;
import com.obdaro.android.mln.application.location.ObservableLocationService;
import com.obdaro.android.mln.articles.web.ArticleTemplate;
import com.obdaro.android.mln.content.navigation.MlnUriIntents;
import com.obdaro.android.mln.features.compliance.ComplianceLoader;
import com.obdaro.android.mln.features.splash.viewmodel.SplashViewModel;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.android.mln.utils.CustomCookieManager;
import com.obdaro.android.mln.weather.data.CurrentWeatherState;
import com.obdaro.android.mln.weather.radar.RadarProvider;
import com.obdaro.mlndata.channels.ChannelManager;
import com.obdaro.mlndata.content.ContentRetriever;
import com.obdaro.mlndata.content.SettingRetriever;
import com.obdaro.mlndata.content.util.RxDataUtils;
import com.obdaro.mlndata.content.warden.ContentWarden;
import com.obdaro.mlndata.network.OkNetwork;
import com.google.common.base.Optional;
import com.google.common.base.Stopwatch;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.SingleSubscriber;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class AppLoadingActivity extends AppCompatActivity {

    public static final String TAG = "AppLoadingActivity";
    public static final String MLN_SETTING_LOCATION_PROVIDER = "MLN-SETTINGS";
    public static final int RC_USER_EXIT = 42;

    private static final String EXTRA_REFERRING_INTENT = TAG + ".EXTRA_REFERRING_INTENT";
    private static final int TIMEOUT_FACTOR = 60;

    /**
     * Static, so it is shared by every instance and by the BlackBoxTree. It is restarted at each
     * initialization and gives the timestamps for both the info log lines and the error trace.
     */
    private static final Stopwatch loadingStopwatch = Stopwatch.createUnstarted();


    /**
     * Null whenever loading was cancelled by onPause or by an error. Each step adds its
     * subscription here, so clearing it stops the whole chain at once.
     */
    private CompositeSubscription loadingSubscriptions = null;
    private Subscription watchdogSubscription;
    private BlackBoxTree blackBoxTree;
    /**
     * Counts failures for this activity instance only: onCreate sets it to zero and
     * showLoadingError increments it before passing it to the error screen.
     */
    private int appErrorCount;
    private Optional<Intent> referIntentOptional;
    SplashViewModel viewModel;

    public static Intent newIntent(Context context) {
        return newIntent(context, null);
    }

    /**
     * Creates an intent that should be used to launch this activity. A referring intent, if given, is launched
     * after loading is finished.
     */
    public static Intent newIntent(Context context, Intent referring) {
        final Intent intent = new Intent(context, AppLoadingActivity.class);
        if (referring != null) {
            intent.putExtra(EXTRA_REFERRING_INTENT, referring);
        }
        return intent;
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // installSplashScreen has to run before super.onCreate.
        SplashScreen splashScreen = SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);

        // Absent when newIntent was called without a referring intent; launchApp starts it only if
        // it is present.
        referIntentOptional = Optional.fromNullable(
                (Intent) this.getIntent().getParcelableExtra(EXTRA_REFERRING_INTENT));
        appErrorCount = 0;

        // register blackBoxtree
        blackBoxTree = new BlackBoxTree();
        // Timber is process wide, so this tree collects INFO and higher logs from anywhere in the
        // app until onDestroy uproots it.
        Timber.plant(blackBoxTree);

        viewModel = new ViewModelProvider(this).get(SplashViewModel.class);

        // keep the splash screen up while loading
        splashScreen.setKeepOnScreenCondition(() -> true);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // start from scratch and make sure we are initialized
        startAppInitialization();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // clear all the current sessions
        if (loadingSubscriptions != null) {
            // Unsubscribes all pending loaders so their results are not applied while the activity
            // is paused.
            loadingSubscriptions.clear();
            loadingSubscriptions = null;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregister blackBoxtree
        if (blackBoxTree != null) {
            // Without this the tree would keep collecting every app log line after the activity is
            // gone.
            Timber.uproot(blackBoxTree);
            blackBoxTree = null;
        }
    }

    /**
     * Returns -1 until the first startAppInitialization starts the stopwatch. After that it gives
     * milliseconds since the most recent restart.
     */
    public static long getElapsedMs() {
        if (loadingStopwatch != null && loadingStopwatch.isRunning()) {
            return loadingStopwatch.elapsed(TimeUnit.MILLISECONDS);
        } else {
            return -1;
        }
    }

    /**
     * Uses the device location only when both fine and coarse permissions are granted. Otherwise
     * it emits a location built from the DEFAULT_LATITUDE and DEFAULT_LONGITUDE settings.
     */
    private Observable<Location> getLocation(SettingRetriever settingRetriever) {
        // Built eagerly, so the default settings are read at call time even when device detection
        // ends up being used.
        final Observable<Location> configLocation = Observable.just(createDefaultLocation(
                settingRetriever.getSettingForKey("DEFAULT_LATITUDE", RxDataUtils.STRING_AS_DOUBLE),
                settingRetriever.getSettingForKey("DEFAULT_LONGITUDE", RxDataUtils.STRING_AS_DOUBLE),
                MLN_SETTING_LOCATION_PROVIDER
        ));
        final Observable<Location> locationObservable;
        int locPermissionResult = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarsePermissionResult = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (locPermissionResult == PackageManager.PERMISSION_GRANTED &&
                coarsePermissionResult == PackageManager.PERMISSION_GRANTED) {
            Timber.d("Attempting to detect location for app");
            // If detection fails within the 5 second limit or errors out, onErrorResumeNext
            // switches to the configured default location, so the weather chain never fails
            // because of location.
            locationObservable = new ObservableLocationService(this)
                    .getLocation(5, TimeUnit.SECONDS)
                    .onErrorResumeNext(configLocation);
        } else {
            Timber.d("Using default location because we don't have permission");
            locationObservable = configLocation;
        }
        return locationObservable;
    }

    private void log(long ms, String message) {
        // The width 5 pads the number, so 1234 ms logs as "[t+ 1234 ms] message". Logging at INFO
        // level means the BlackBoxTree also records these lines.
        Timber.i("[t+%5d ms] %s", ms, message);
    }

    private void startAppInitialization() {
        // perform any cleanup needed
        if (loadingSubscriptions != null) {
            // Only clears the previous set; a new set is assigned a few lines below.
            loadingSubscriptions.clear();
        }
        // Clears the trace so an error report shows only the log of the current attempt.
        blackBoxTree.clear();
        loadingStopwatch.reset().start();
        log(getElapsedMs(), "Starting app initialization");

        loadingSubscriptions = new CompositeSubscription();
        final MobileLocalNews app = MobileLocalNews.getInstance(this);

        // start setup chain
        final Subscription appConfigStart = app.updateAppSettings()
                .observeOn(AndroidSchedulers.mainThread())
                .toSingle()
                .subscribe(new SingleSubscriber<ContentWarden>() {
                    @Override
                    public void onSuccess(ContentWarden value) {
                        // The settings are stored and the app tint is applied before the module
                        // loaders start, because those loaders read settings through
                        // MobileLocalNews.
                        app.setAppContent(value);
                        viewModel.setLocalAppTint(AppLoadingActivity.this, value);
                        startAppModuleLoaders(value);
                    }

                    @Override
                    public void onError(Throwable error) {
                        // A settings failure stops the chain here; none of the module loaders
                        // start.
                        showLoadingError("startAppInitialization", error);
                    }
                });
        loadingSubscriptions.add(appConfigStart);
    }

    /**
     * Runs the first loader batch. When every loader in it has completed, the configuration batch
     * starts.
     */
    @SuppressWarnings("ConstantConditions")
    private void startAppModuleLoaders(final ContentWarden content) {
        final SharedPreferences prefs = MobileLocalNews.getSharedPreferences(this);
        final SettingRetriever settings = MobileLocalNews.getSettingRetriever();

        final MobileLocalNews app = MobileLocalNews.getInstance(this);

        // PART OF MIGRATION FROM SHARED PREF
        if (!prefs.contains(getString(R.string.cnt_autoplay))) {
            String autoPlay = null;
            if (Persistence.autoPlayExists(prefs)) {
                Boolean autoplayPref = Persistence.getAutoPlay(prefs);
                // Removes the old key so the legacy value cannot be migrated again.
                Persistence.removeAutoPlay(prefs);
                autoPlay = autoplayPref ? getString(R.string.enabled_value) : getString(R.string.disabled_value);
            } else {
                autoPlay = getString(R.string.enabled_value);
            }
            prefs.edit().putString(getString(R.string.cnt_autoplay), autoPlay).apply();
        }
        ImmutableList.Builder<Observable<LoadingResult>> loaderBuilder = new ImmutableList.Builder<>();

        // The weather loader waits for a location: detected or default. The location is stored on
        // the application first, so AdRequestLoader in the next batch can read it through
        // getDetectedLocation.
        final Observable<LoadingResult> weatherModule = getLocation(settings)
                .doOnNext(new Action1<Location>() {
                    @Override
                    public void call(Location newLocation) {
                        log(getElapsedMs(), "Received Location and setting on MobileLocalNews");
                        app.setDetectedLocation(newLocation);
                    }
                })
                .flatMap(new Func1<Location, Observable<LoadingResult>>() {
                    @Override
                    public Observable<LoadingResult> call(Location newLocation) {
                        return WeatherModuleLoader.create(AppLoadingActivity.this, prefs, settings, newLocation);
                    }
                });
        loaderBuilder.add(weatherModule);
        loaderBuilder.add(PushModuleLoader.create(AppLoadingActivity.this, settings, content));
        loaderBuilder.add(AdModuleLoader.loader(AppLoadingActivity.this, settings));
        loaderBuilder.add(HomescreenModule.Loader.load(settings));
        loaderBuilder.add(ComplianceLoader.INSTANCE.load(settings, Persistence.hasShownCcpa(prefs),
                MLNSession.getExistingInstance(this).getPrivacyManager().getUseExternProvider()));
        log(getElapsedMs(), "Starting app module loaders");

        // merge runs all five loaders concurrently and delivers results in whatever order they
        // arrive. onCompleted fires only once every loader has completed. The first error from any
        // loader ends the merge with onError instead.
        Subscription appModuleSetups = Observable.merge(loaderBuilder.build())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LoadingResult>() {
                    @Override
                    public void onCompleted() {
                        log(getElapsedMs(), "Finished app module loaders");
                        startConfigLoaders();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // If showing the error itself fails, the activity finishes rather than
                        // sitting behind the splash screen that never dismisses.
                        try {
                            showLoadingError("AppModuleLoaders", e);
                        } catch (Throwable t) {
                            Timber.e(t, "Failed to show loading error due");
                            finish();
                        }
                    }

                    @Override
                    public void onNext(LoadingResult result) {
                        // Each result is applied on the main thread, so the modules are on the
                        // application before onCompleted starts the next batch.
                        result.applyResult(AppLoadingActivity.this);
                        logLoadingResult(result);
                    }
                });
        loadingSubscriptions.add(appModuleSetups);
    }

    @NonNull
    private Location createDefaultLocation(Optional<Double> lat, Optional<Double> lng, final String providerName) {
        final Location location = new Location(providerName);

        location.setLatitude(lat.or(BuildConfig.DEFAULT_LATITUDE));
        location.setLongitude(lng.or(BuildConfig.DEFAULT_LONGITUDE));
        location.setAltitude(0d);
        location.setAccuracy(0f);

        location.setBearing(0f);
        location.setSpeed(0f);

        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Relies on the module batch having completed: it reads the weather, push and ad modules and
     * the detected location from MobileLocalNews.
     */
    private void startConfigLoaders() {
        OkNetwork networkService = MobileLocalNews.getNetworkService();
        SharedPreferences sharedPrefs = MobileLocalNews.getSharedPreferences(this);
        SettingRetriever settingRetriever = MobileLocalNews.getSettingRetriever();
        ContentRetriever contentRetriever = MobileLocalNews.getContentRetriever();
        WeatherModule weatherModule = MobileLocalNews.getWeatherModule();
        PushModule pushModule = MobileLocalNews.getPushModule();
        AdModule adModule = MobileLocalNews.getAdModule();

        ImmutableList.Builder<Observable<LoadingResult>> loaderBuilder = new ImmutableList.Builder<>();
        loaderBuilder.add(StartSessionLoader.create(this));

        // state fix ups
        final CurrentWeatherState currentWeatherState = weatherModule.getState();
        final ChannelManager channelManager = pushModule.getPushManager().weatherManager;

        // Repairs the weather state. If the user activated a channel that the weather
        // ChannelManager does not track, the weather state switches to the resolved location
        // channel.
        final Optional<String> channelIdOpt = currentWeatherState.getUserActivatedChannelId();
        final String channelString;
        if (channelIdOpt.isPresent()) {
            channelString = channelIdOpt.get();
        } else {
            channelString = null;
        }
        // Short-circuits on an absent id, so isTrackingChannel is never called with the null
        // channelString.
        final boolean activatedChannelUntracked = channelIdOpt.isPresent() &&
                !channelManager.isTrackingChannel(channelString);

        if (activatedChannelUntracked) {
            Timber.w("Selected channel isn't in the ChannelManager, Setting current to be the resolved channel");
            currentWeatherState.activateResolvedLocationChannel();
        }

        // create the loaders
        loaderBuilder.add(ArticleTemplateLoader.loadArticle(networkService, settingRetriever, contentRetriever));
        loaderBuilder.add(PushRegistoryLoader.create(this, sharedPrefs, settingRetriever));
        loaderBuilder.add(RadarProvider.Loader.loadProvider(networkService, settingRetriever, weatherModule));
        loaderBuilder.add(AdRequestLoader.create(this, MobileLocalNews.getDetectedLocation(), adModule));
        List<Observable<LoadingResult>> loaders = loaderBuilder.build();
        log(getElapsedMs(), String.format(Locale.US,
                "Starting %d application loaders", loaders.size()));

        // subscribeOn makes the subscription happen on an IO thread, while observeOn delivers each
        // result and the completion on the main thread, where applyResult and launchApp touch the
        // activity.
        Subscription configLoadersStart = Observable.merge(loaders)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<LoadingResult>() {
                    @Override
                    public void onCompleted() {
                        // Only reached after every configuration loader completed without error.
                        setLoadingActivityComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        showLoadingError("ConfigLoaders", e);
                    }

                    @Override
                    public void onNext(LoadingResult result) {
                        result.applyResult(AppLoadingActivity.this);
                        logLoadingResult(result);
                    }
                });
        loadingSubscriptions.add(configLoadersStart);
    }

    private void logLoadingResult(LoadingResult result) {
        // The elapsed time is read twice, so the value passed to the result can differ by a few
        // milliseconds from the logged timestamp.
        String completionMessage = result.getCompletionMessage(getElapsedMs());
        log(getElapsedMs(), completionMessage);
    }

    private void setLoadingActivityComplete() {
        // Marks loading complete on the application before any other screen is started.
        MobileLocalNews.getInstance(this).setLoadingComplete();
        launchApp();
    }


    private void launchApp() {
        final MLNSession session = MLNSession.getExistingInstance(this);

        session.recordEvent(session.getEventFactory().createInternalEvent(
                AppLoadingActivity.TAG, "Loading complete, launching app"));

        ImmutableList.Builder<Intent> builder = ImmutableList.builder();

        // The list holds at most the referring intent. Without one, no activity is started here
        // and this activity just finishes with RESULT_OK.
        if (referIntentOptional.isPresent()) {
            builder.add(referIntentOptional.get());
        }

        final SharedPreferences prefs = MobileLocalNews.getSharedPreferences(this);
        final List<Intent> intents = builder.build();
        if (intents.size() == 1) {
            startActivity(intents.get(0));
        } else if (intents.size() > 1) {
            MlnUriIntents.launchIntents(this, intents);
        }

        CustomCookieManager.INSTANCE.loadCookiesState(this);

        Persistence.incrementAppOpenCount(prefs);
        // The result is set before finish, because a result set after finish would not reach the
        // caller.
        setResult(RESULT_OK);
        finish();
        // fade the next screen in while this activity stays in place
        overridePendingTransition(R.anim.fade_in, R.anim.no_fade_out);
    }

    /**
     * Called from any step's error callback. It cancels every remaining loader, then builds a
     * report from the error message, the captured log trace and the stack trace.
     */
    private void showLoadingError(final String methodName, Throwable loadingError) {
        // clear all the current sessions
        if (loadingSubscriptions != null) {
            loadingSubscriptions.clear();
            loadingSubscriptions = null;
        }

        final int errorCount = ++appErrorCount;
        String errorMessage = loadingError.getMessage();
        // Some throwables have a null or empty message; toString then gives at least the exception
        // class name.
        if (Strings.isNullOrEmpty(errorMessage)) {
            errorMessage = loadingError.toString();
        }
        final StringBuilder errorInfo = new StringBuilder(
                String.format("Action %s failed with message: %s\n\n", methodName, errorMessage));
        errorInfo.append("Log: \n");
        for (String line : blackBoxTree.getTrace()) {
            errorInfo.append(line).append("\n");
        }
        errorInfo.append("\n\nException:  \n");
        errorInfo.append(Throwables.getStackTraceAsString(loadingError));

        // Skips starting the error screen when the activity is already finishing, but the error is
        // still logged.
        if (!isFinishing()) {
            final Intent errorIntent = new Intent(this, AppLoadingErrorActivity.class);
            errorIntent.putExtra(AppLoadingErrorActivityKt.kErrorCount, errorCount);
            errorIntent.putExtra(AppLoadingErrorActivityKt.kErrorMessage, errorInfo.toString());
            startActivity(errorIntent);
        }
        // This line goes through Timber as well, so the BlackBoxTree records it in the trace for
        // the next report.
        Timber.e(loadingError, "%s failed with the exception", methodName);
    }

    /**
     * Stores the updated article template on the application.
     *
     * @param updated the updated Article Template
     */
    public void primeArticleTemplate(ArticleTemplate updated) {
        // Stores the template on the application instance; presumably called through a loading
        // result's applyResult.
        final MobileLocalNews app = MobileLocalNews.getInstance(this);
        app.setArticleTemplate(updated);
    }

    /**
     * Makes the module available to later readers, such as startConfigLoaders through
     * MobileLocalNews.getWeatherModule.
     */
    public void applyWeatherModule(WeatherModule weatherModuleResult) {
        final MobileLocalNews app = MobileLocalNews.getInstance(this);
        app.setWeatherModule(weatherModuleResult);
    }

    public void applyPushModule(PushModule pushModuleResult) {
        final MobileLocalNews app = MobileLocalNews.getInstance(this);
        app.setPushModule(pushModuleResult);
    }

    public void applyAdModule(AdModule adModuleResult) {
        final MobileLocalNews app = MobileLocalNews.getInstance(this);
        app.setAdModule(adModuleResult);
    }


    public void applyHomescreenModule(HomescreenModule homescreenModuleResult) {
        final MobileLocalNews app = MobileLocalNews.getInstance(this);
        app.setHomescreenModule(homescreenModuleResult);
    }

    public void applyComplianceModule(ComplianceModule complianceModuleResult) {
        MobileLocalNews.getInstance(this).setComplianceModule(complianceModuleResult);
    }

    /**
     * Keeps the log of one initialization attempt in memory so showLoadingError can attach it to
     * the report.
     */
    private static class BlackBoxTree extends Timber.Tree {
        private static final String MSG_FORMAT = "[%6d] %s";
        private List<String> trace;

        public BlackBoxTree() {
            // Synchronized because Timber can call log from loader threads while the main thread
            // clears or copies the list.
            this.trace = Collections.synchronizedList(new ArrayList<String>(32));
        }

        public void clear() {
            trace.clear();
        }

        public Iterable<String> getTrace() {
            // Returns a snapshot, so the report does not change if loaders log more while it is
            // being built.
            return ImmutableList.copyOf(trace);
        }

        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            // Drops VERBOSE and DEBUG, so the Timber.d location messages are not kept, while the
            // Timber.i timeline and warnings and errors are.
            if (priority < Log.INFO) {
                return;
            }
            // Timestamps use the shared stopwatch: a message at 850 ms is stored as "[   850]
            // message". Before the first start the value is -1.
            trace.add(String.format(Locale.getDefault(), MSG_FORMAT, getElapsedMs(), message));
            if (t != null) {
                final StringWriter exStringWriter = new StringWriter();
                // The stack trace is rendered into a string so the trace can hold it as a single
                // entry after a separator line.
                t.printStackTrace(new PrintWriter(exStringWriter));
                trace.add("--------------- Exception --------------");
                trace.add(exStringWriter.toString());
            }
        }
    }
}
