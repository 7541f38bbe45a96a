/*
 * Builds the app's shared plumbing once in onCreate: one OkHttp client, with cache, optional
 * tester proxy and server rewrite, feeds the network service, the content loader, Picasso and
 * Coil, so every request follows the same rules. Loading code later fills the static slots through
 * the setters (warden, modules, location, tint, template and finally the loading-complete flag).
 * Screens read them through static getters that go through the instance recorded in onCreate. Only
 * the setters change those slots, so they last for the life of the process.
 */
package com.obdaro.android.mln.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.ixrotor.android.mln.content.Content;
import com.ixrotor.android.mln.views.utils.AppThemeTinter;
import com.obdaro.android.mln.BuildConfig;
import com.obdaro.android.mln.R;
import com.obdaro.android.mln.app.injection.AdModule;
import com.obdaro.android.mln.app.injection.ComplianceModule;
import com.obdaro.android.mln.app.injection.HomescreenModule;
import com.obdaro.android.mln.app.injection.PushModule;
import com.obdaro.android.mln.app.injection.WeatherModule;
import com.obdaro.android.mln.articles.web.ArticleTemplate;
import com.obdaro.android.tools.data.CacheUtils;
import com.obdaro.mlndata.content.ContentRetriever;
import com.obdaro.mlndata.content.SettingRetriever;
import com.obdaro.mlndata.content.warden.ContentWarden;
import com.obdaro.mlndata.network.OkNetwork;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import org.threeten.bp.Clock;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.UUID;

import coil.ImageLoader;
import coil.ImageLoaderFactory;
import dagger.hilt.android.HiltAndroidApp;
import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import rx.Observable;
import timber.log.Timber;

/**
 * The Application: the Hilt root and the composition root. It builds the network service and the
 * content loading, and holds what loading produces (the content warden, the app modules, the detected
 * location, the theme tint, the article template) for every screen to read.
 */
@HiltAndroidApp(Application.class)
public class MobileLocalNews extends Hilt_MobileLocalNews implements ImageLoaderFactory {

    public static final String SHARED_PREFS_NAME = "MobileLocalNews";

    /**
     * System property naming a server (e.g. http://127.0.0.1:8765) that stands in for every remote
     * host: each request for https://HOST/PATH goes to SERVER/HOST/PATH instead.
     */
    public static final String SERVER_PROPERTY = "mln.server";

    private static final String SAVED_APP_ID = "MobileLocalNews.APP_ID";
    /**
     * 10 × 1024 × 1024 = 10,485,760 bytes of disk cache for HTTP responses.
     */
    private static final long NETWORK_CACHE_BYTES = 10L * 1024 * 1024;

    /**
     * Recorded in onCreate; every static getter reads through it.
     */
    private static MobileLocalNews instance;

    private final Clock clock = Clock.systemDefaultZone();
    private OkHttpClient httpClient;
    private OkNetwork networkService;
    private Content content;
    private ContentWarden warden;
    private AppThemeTinter appThemeTinter;
    private Location detectedLocation;
    private WeatherModule weatherModule;
    private PushModule pushModule;
    private AdModule adModule;
    private HomescreenModule homescreenModule;
    private ComplianceModule complianceModule;
    private ArticleTemplate articleTemplate;
    /**
     * False in every new process until loading calls setLoadingComplete; ExpirableActivity reads
     * it to send screens of a restarted process back through loading.
     */
    private boolean loadingComplete;

    @Override
    public void onCreate() {
        super.onCreate();
        // getAppId below reads this static instance, so it must be set before the content loader
        // gets its app id.
        instance = this;
        if (BuildConfig.TEST_MODE) {
            Timber.plant(new Timber.DebugTree());
        }
        // One client serves networking, Picasso and Coil, so they share the cache, the proxy and
        // the server rewrite.
        httpClient = buildHttpClient().build();
        networkService = new OkNetwork(httpClient);
        content = new Content(networkService, ContentWarden.AppType.ANDROID);
        // A saved tester choice wins over the build's service id from the very first load.
        content.setAppId(getAppId());
        // the Firebase app that push gets its token from (PushUtils.getToken), on the build's Firebase configuration
        final FirebaseOptions firebase = FirebaseOptions.fromResource(this);
        if (firebase != null) {
            FirebaseApp.initializeApp(this, firebase, "push");
        }
        try {
            // images load through the app's HTTP setup too
            Picasso.setSingletonInstance(new Picasso.Builder(this)
                    .downloader(new OkHttp3Downloader(httpClient)).build());
        } catch (IllegalStateException e) {
            // the process keeps its first Picasso when the application is created again (tests); it reads the same setting
        }
    }

    public static MobileLocalNews getInstance(Context context) {
        return (MobileLocalNews) context.getApplicationContext();
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The HTTP setup every client of the app shares: the network cache, the tester's proxy, the server setting. */
    public OkHttpClient.Builder buildHttpClient() {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // With no cache directory the client runs without a disk cache.
        final File cacheDir = CacheUtils.getCacheDir(this, CacheUtils.NETWORK_CLIENT);
        if (cacheDir != null) {
            builder.cache(new Cache(cacheDir, NETWORK_CACHE_BYTES));
        }
        final SharedPreferences prefs = getSharedPreferences(this);
        // Proxy settings are read only while the builder is made, so a client built earlier keeps
        // its old proxy; host and port must both be non-empty for a proxy to be set.
        if (prefs.getBoolean(getString(R.string.PREFS_TESTER_ENABLE_PROXY), false)) {
            final String host = prefs.getString(getString(R.string.PREFS_TESTER_PROXY_HOST), null);
            final String port = prefs.getString(getString(R.string.PREFS_TESTER_PROXY_PORT), null);
            if (!Strings.isNullOrEmpty(host) && !Strings.isNullOrEmpty(port)) {
                builder.proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, Integer.parseInt(port))));
            }
        }
        // Every request the client sends is rewritten through onServer just before it goes out, so
        // the server setting reaches image loads too.
        builder.addInterceptor(chain -> chain.proceed(chain.request().newBuilder().url(onServer(chain.request().url())).build()));
        return builder;
    }

    /**
     * Where a request for {@code url} goes: to the server the setting {@link #SERVER_PROPERTY} names, else to {@code url}
     * itself (as does an address already on that server, such as one a served playlist resolves against its own address).
     */
    public static HttpUrl onServer(HttpUrl url) {
        // An unset property, or one that is not an HTTP URL, parses to null and leaves every
        // request as it is.
        final HttpUrl server = HttpUrl.parse(Strings.nullToEmpty(System.getProperty(SERVER_PROPERTY)));
        // Comparing host and port keeps a request already aimed at the server from being prefixed
        // a second time; the scheme is not compared.
        if (server == null || (url.host().equals(server.host()) && url.port() == server.port())) {
            return url;
        }
        // For example, a request for host H, path /a/b and query q goes to the server's scheme,
        // host and port with path /H/a/b, after any path the setting has, and query q;
        // substring(1) strips the leading slash so it is not doubled, and a request with no query
        // drops the server's own.
        return server.newBuilder()
                .addPathSegment(url.host())
                .addEncodedPathSegments(url.encodedPath().substring(1))
                .encodedQuery(url.encodedQuery())
                .build();
    }

    /** Coil (the home toolbar's logo) loads through the app's HTTP setup. */
    @Override
    public ImageLoader newImageLoader() {
        // Coil gets the same client, so the logo request is cached, proxied and rewritten like the
        // rest.
        return new ImageLoader.Builder(this).okHttpClient(httpClient).build();
    }

    /** Loads the settings and content of the current app id (a cached warden if it has one). */
    public Observable<ContentWarden> updateAppSettings() {
        // Returns the loader's observable; its result is kept only when a caller passes it to
        // setAppContent.
        return content.getWardenObservable();
    }

    public void setAppContent(ContentWarden warden) {
        this.warden = warden;
    }

    public static SettingRetriever getSettingRetriever() {
        // Both retrievers are the same warden, null until setAppContent runs.
        return instance.warden;
    }

    public static ContentRetriever getContentRetriever() {
        return instance.warden;
    }

    public static OkNetwork getNetworkService() {
        return instance.networkService;
    }

    public static Clock getClock() {
        return instance.clock;
    }

    /** The tester-selected app id, else the app's own. */
    public static String getAppId() {
        // For example, with no saved id this returns BuildConfig.SERVICE_ID; after setAppId it
        // returns the saved id, in this process and the next.
        return instance.getSavedAppId().or(BuildConfig.SERVICE_ID);
    }

    public Optional<String> getSavedAppId() {
        return Optional.fromNullable(getSharedPreferences(this).getString(SAVED_APP_ID, null));
    }

    /** Switches to another app: its id is kept for the next start, and its content is loaded anew. */
    public void setAppId(String appId) {
        // apply writes the preference in the background; the id is kept for the next start, while
        // the content loader switches at once.
        getSharedPreferences(this).edit().putString(SAVED_APP_ID, appId).apply();
        content.setAppId(appId);
    }

    /** The per-install id that push registration and support requests carry; made once. */
    public static String getUUID(Context context) {
        final SharedPreferences prefs = getSharedPreferences(context);
        String uuid = Persistence.getUserId(prefs);
        // A null or empty stored id counts as missing, so a new random UUID is made and stored,
        // and later calls read it back.
        if (Strings.isNullOrEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            Persistence.setUserId(prefs, uuid);
        }
        return uuid;
    }

    public static String getPhoneModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Static twin of getAppThemeTint; both read the same field, null until setAppThemeTint.
     */
    public static AppThemeTinter getAppThemeTinter() {
        return instance.appThemeTinter;
    }

    public AppThemeTinter getAppThemeTint() {
        return appThemeTinter;
    }

    public void setAppThemeTint(AppThemeTinter appThemeTinter) {
        this.appThemeTinter = appThemeTinter;
    }

    /**
     * Null until setDetectedLocation is called.
     */
    public static Location getDetectedLocation() {
        return instance.detectedLocation;
    }

    public void setDetectedLocation(Location detectedLocation) {
        this.detectedLocation = detectedLocation;
    }

    public static WeatherModule getWeatherModule() {
        return instance.weatherModule;
    }

    public void setWeatherModule(WeatherModule weatherModule) {
        this.weatherModule = weatherModule;
    }

    public static PushModule getPushModule() {
        return instance.pushModule;
    }

    public void setPushModule(PushModule pushModule) {
        this.pushModule = pushModule;
    }

    public static AdModule getAdModule() {
        return instance.adModule;
    }

    public void setAdModule(AdModule adModule) {
        this.adModule = adModule;
    }

    public static HomescreenModule getHomescreenModule() {
        return instance.homescreenModule;
    }

    public void setHomescreenModule(HomescreenModule homescreenModule) {
        this.homescreenModule = homescreenModule;
    }

    public static ComplianceModule getComplianceModule() {
        return instance.complianceModule;
    }

    public void setComplianceModule(ComplianceModule complianceModule) {
        this.complianceModule = complianceModule;
    }

    public static ArticleTemplate getArticleTemplate() {
        return instance.articleTemplate;
    }

    public void setArticleTemplate(ArticleTemplate articleTemplate) {
        this.articleTemplate = articleTemplate;
    }

    public static boolean isLoadingComplete() {
        return instance.loadingComplete;
    }

    public void setLoadingComplete() {
        // Only ever set to true here; a restarted process begins false again.
        loadingComplete = true;
    }
}
