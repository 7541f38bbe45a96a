/*
 * Runs on an io thread once subscribed. It reads the weather service and channel configuration
 * from settings and decides whether weather content exists. It then combines the default weather
 * channel with a channel looked up from the device location into an ApplicationWeatherState. Each
 * state becomes a WeatherModule, wrapped in a LoadingResult whose applier hands the module to the
 * loading activity. Missing settings or a collected context throw Preconditions exceptions inside
 * the deferred call, so subscribers receive them as errors.
 */
package com.obdaro.android.mln.application.loading;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.obdaro.android.mln.app.injection.WeatherModule;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.features.splash.views.AppLoadingActivity;
import com.obdaro.android.mln.weather.data.ApplicationWeatherState;
import com.obdaro.mlndata.channels.data.ChannelConfigData;
import com.obdaro.mlndata.channels.weather.WeatherChannelDiscovery;
import com.obdaro.mlndata.channels.weather.WeatherContentChannel;
import com.obdaro.mlndata.content.ContentRetriever;
import com.obdaro.mlndata.content.SettingRetriever;
import com.obdaro.mlndata.content.SubcategoryType;
import com.obdaro.mlndata.content.util.Categories;
import com.obdaro.mlndata.content.util.RxDataUtils;
import com.obdaro.mlndata.content.util.Subcategories;
import com.obdaro.mlndata.network.OkNetwork;
import com.obdaro.mlndata.network.util.OkUtil;
import com.obdaro.mlndata.weather.service.WeatherService;
import com.obdaro.mlndata.weather.service.data.v1.WeatherServiceConfig;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;

import java.lang.ref.WeakReference;
import java.util.Map;

import rx.Observable;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class WeatherModuleLoader implements Func0<Observable<LoadingResult>> {

    public static final String TAG = WeatherModuleLoader.class.getSimpleName();

    private final WeakReference<Context> wAppContext;
    private final SharedPreferences prefs;
    private final SettingRetriever settings;
    private final Location weatherLocation;

    public static Observable<LoadingResult> create(Context context,
                                            SharedPreferences prefs,
                                            SettingRetriever settings,
                                            Location location){
        // subscribeOn(Schedulers.io()) makes the synchronous setup in call, including settings
        // parsing and category scanning, run on an io thread instead of the subscriber's thread.
        return Observable.defer(new WeatherModuleLoader(context.getApplicationContext(), prefs, settings, location)).subscribeOn(Schedulers.io());
    }

    private WeatherModuleLoader(Context context,
                               SharedPreferences prefs,
                               SettingRetriever settings,
                               Location location){
        wAppContext = new WeakReference<>(context);
        this.prefs = prefs;
        this.settings = settings;
        this.weatherLocation = location;
    }

    @Override
    public Observable<LoadingResult> call() {

        final long startMs = AppLoadingActivity.getElapsedMs();
        Timber.d("Starting weather module update at %s", startMs);
        // A collected application context makes checkNotNull throw before any network or settings
        // work starts.
        final Context appContext = Preconditions.checkNotNull(wAppContext.get(), "Unable to create wx with a null app context");
        OkNetwork network = MobileLocalNews.getNetworkService();

        // The JSON string under WEATHER_CONFIG_OBJECT is mapped to a WeatherServiceConfig. An
        // absent value fails the next checkState with IllegalStateException.
        Optional<WeatherServiceConfig> oWxConfig = settings.getSettingForKey("WEATHER_CONFIG_OBJECT", OkUtil.mapJsonFromString(WeatherServiceConfig.class));

        Preconditions.checkState(oWxConfig.isPresent(), "Cannot proceed to start app with invalid weather configuration object");

        // Returns null when CHANNEL_CONFIG is missing or has no "wx" entry, and the next check
        // turns that into an IllegalStateException.
        ChannelConfigData channelConfigData = getChannelConfigData();

        Preconditions.checkState(channelConfigData != null, "Cannot proceed to start app with invalid channel configuration object");

        final WeatherChannelDiscovery discovery = new WeatherChannelDiscovery(
                network,
                channelConfigData.getDiscoverHost(),
                channelConfigData.getIdLookupHost()
        );

        // Fails right away if DEFAULT_CHANNELS is missing, before the combined stream is built.
        Observable<WeatherContentChannel> oDefaultChannel = getDefaultWeatherContentChannel(discovery);

        Preconditions.checkState(oWxConfig.isPresent(), "Cannot proceed to start app with invalid advanced wx configuration object");

        ContentRetriever contentRetriever = MobileLocalNews.getContentRetriever();

        Optional<Boolean> oShouldHideTabletWxSetting = settings.getSettingForKey("HIDE_WEATHER_WIDGET", RxDataUtils.STRING_AS_BOOLEAN);

        // Weather content is assumed present unless push is disabled in the channel config and
        // HIDE_WEATHER_WIDGET is absent or true. In that case it is present only if some category
        // has a RADAR or WEATHER subcategory. For example, push disabled with the setting "false"
        // leaves this true. Push disabled, the setting absent and no such subcategory gives false.
        boolean lHasWeather = true;
        if(!channelConfigData.isPushEnabled() && (!oShouldHideTabletWxSetting.isPresent() || oShouldHideTabletWxSetting.get())){
            lHasWeather = Iterables.any(
                    FluentIterable.from(contentRetriever.getCategories()).transformAndConcat(Categories.TO_SUBCATS),
                    RxDataUtils.filterAsPredicate(Subcategories.getTypeFilter(SubcategoryType.RADAR, SubcategoryType.WEATHER))
            );
        }

        // Copied to a final local so the anonymous flatMap function can capture it.
        final boolean hasWeatherContent = lHasWeather;

        WeatherService weatherService = new WeatherService(network, oWxConfig.get(), MobileLocalNews.getAppId());
        // combineLatest emits only after both sources have emitted. After that, each new default
        // channel pairs with the latest location result and yields its own state, module and
        // LoadingResult.
        return Observable.combineLatest(oDefaultChannel, getAppLocationWeatherChannel(discovery),
                new Func2<WeatherContentChannel, Optional<WeatherContentChannel>, ApplicationWeatherState>() {

                    @Override
                    public ApplicationWeatherState call(WeatherContentChannel defaultChannel, Optional<WeatherContentChannel> appLocationChannel) {

                        // Guards against a null default channel before it is stored in the weather
                        // state.
                        Preconditions.checkNotNull(defaultChannel, "Cannot have a null default channel");

                        return new ApplicationWeatherState(prefs, appLocationChannel, defaultChannel);

                    }
                }
            ).flatMap(new Func1<ApplicationWeatherState, Observable<WeatherModule>>() {

                @Override
                public Observable<WeatherModule> call(ApplicationWeatherState initialState) {
                    // The push flag and hasWeatherContent computed above are passed unchanged into
                    // every module created from a state.
                    return WeatherModule.create(
                            discovery,
                            weatherService,
                            initialState,
                            channelConfigData.isPushEnabled(),
                            hasWeatherContent
                    );
                }
            }).map(new Func1<WeatherModule, LoadingResult>() {

                @Override
                public LoadingResult call(final WeatherModule weatherModule) {
                    return new LoadingResult(TAG, startMs, new LoadingResult.Applier() {
                        @Override
                        public void applyLoadingResult(AppLoadingActivity activity) {
                            // The module is captured and applied to the activity only when
                            // applyResult is called.
                            activity.applyWeatherModule(weatherModule);
                        }
                    });
                }
            });
    }

    private Observable<WeatherContentChannel> getDefaultWeatherContentChannel(WeatherChannelDiscovery discovery){
        Optional<String> oDefaultChannelJson = settings.getSettingForKey("DEFAULT_CHANNELS");
        // A missing DEFAULT_CHANNELS value throws IllegalStateException from call itself, not as a
        // later stream error.
        Preconditions.checkState(oDefaultChannelJson.isPresent(), "Settings file is missing default channel object");

        return discovery.extractChannelsFromDefaultsJson(oDefaultChannelJson.get());
    }

    private ChannelConfigData getChannelConfigData(){
        ChannelConfigData data = null;
        Optional<String> oDefaultConfig = settings.getSettingForKey("CHANNEL_CONFIG");
        if(oDefaultConfig.isPresent()){
            // The setting is parsed as a map keyed by name, and only the "wx" entry is returned.
            // Other keys are ignored.
            Map<String, ChannelConfigData> configDataMap =
                    OkUtil.gson().fromJson(oDefaultConfig.get(), ChannelConfigData.MAP_TYPE);
            data = configDataMap.get("wx");
        }
        return data;
    }

    private Observable<Optional<WeatherContentChannel>> getAppLocationWeatherChannel(WeatherChannelDiscovery discovery){

        // When the location's provider is the settings-location constant instead of a detected
        // fix, no lookup is made and absent is emitted at once.
        if(AppLoadingActivity.MLN_SETTING_LOCATION_PROVIDER.equals(weatherLocation.getProvider())){
            Timber.i("Skipping resolved channel because there is no detected location");
            return Observable.just(Optional.<WeatherContentChannel>absent());
        }

        Timber.i("Attempting to resolve channel for current location");
        // The geo lookup result is wrapped in Optional. defaultIfEmpty turns a lookup that
        // completes without a channel into absent, and first() keeps one value, so this side emits
        // at most once. Lookup errors still reach combineLatest and fail the whole stream.
        return discovery.lookupChannelByGeo(weatherLocation.getLatitude(), weatherLocation.getLongitude())
                .map(new Func1<WeatherContentChannel, Optional<WeatherContentChannel>>() {
                    @Override
                    public Optional<WeatherContentChannel> call(WeatherContentChannel channel) {
                        return Optional.of(channel);
                    }
                })
                .defaultIfEmpty(Optional.<WeatherContentChannel>absent())
                .first();
    }

}
