package com.obdaro.android.mln.weather.radar

import androidx.fragment.app.Fragment
import com.baronservices.velocityweather.Core.APIClient
import com.obdaro.android.mln.app.injection.WeatherModule
import com.obdaro.android.mln.application.loading.LoadingResult
import com.obdaro.android.mln.features.splash.views.AppLoadingActivity
import com.obdaro.android.mln.kotlin.getSetting
import com.obdaro.android.mln.weather.radar.barons.BaronsProductConfig
import com.obdaro.android.mln.weather.radar.barons.mvp.BaronsRadarFragment
import com.obdaro.android.mln.weather.radar.twc.TwcRadarFragment
import com.obdaro.mlndata.content.SettingRetriever
import com.obdaro.mlndata.network.OkNetwork
import com.obdaro.mlndata.network.util.OkUtil
import com.google.gson.annotations.Expose
import rx.Observable
import timber.log.Timber

@Suppress("ClassName")
sealed class RadarProvider{


    /**
     * The when needs no else branch because the class is sealed and has only these two subclasses.
     */
    fun newRadarFragment(channelId: String?): Fragment = when(this){
        is RadarProvider.Wsi -> TwcRadarFragment.newInstance(this.apiKey, channelId)
        is RadarProvider.Barons -> BaronsRadarFragment.newInstance(channelId)
    }

    enum class ProviderName {
        BARON, WSI
    }

    class Wsi(val apiKey: String) : RadarProvider()

    class Barons(
        val productConfig: BaronsProductConfig,
        accessKey: String,
        secretKey: String
    ) : RadarProvider()
    {
        /**
         * Constructing a Barons provider sets the key and secret on the shared APIClient instance,
         * so the most recently built instance decides the credentials for all callers of that
         * client.
         */
        init {
            val client: APIClient = APIClient.getInstance()
            client.setKeyAndSecret(accessKey, secretKey)
        }
    }


    data class ConfigData(
        @field:Expose val provider: String?,
        @field:Expose val providerData: Data?
    ) {
        data class Data(
            @field:Expose val accessKey: String?,
            @field:Expose val secretKey: String?
        )
    }

    object Loader {

        /**
         * * If there is a setting WEATHER_PROVIDER_CONFIG with a valid JSON obj
         * * If obj has entry with provider="BARON" it attempts to get access key etc from providerData
         *
         * * setting absent or provider != BARON thi will use a fallback Wsi config
         * <h5>Manual Testing</h5>
         *
         *
         * Set a property WEATHER_PROVIDER_CONFIG in app_custom_config to a valid JSON object like this
         * <pre>`
         * {
         * provider:"BARON",
         * providerData:{
         * accessKey:"valid..",
         * secretKey:"valid..."
         * }
         * }
        `</pre> *
        * It should go get product metadata and use that to configure accessing radar frames from API
        * If you set an invalid provider name (ie not BARON), will use a TWC provider.
        *
        * If you put an invalid config in (ie invalid JSON or no provider or invalid access key etc), should use TWC.
        * */
        @JvmStatic
        fun loadProvider(
            network: OkNetwork,
            settings: SettingRetriever,
            module: WeatherModule
        ): Observable<LoadingResult> {
            val elapsed = AppLoadingActivity.getElapsedMs()
            val providerConfigStr = settings.getSetting("WEATHER_PROVIDER_CONFIG")
            var configData: ConfigData? = null
            if (providerConfigStr != null) {

                val gson = OkUtil.gson()

                // Malformed JSON is swallowed and leaves configData null, which leads to the WSI
                // fallback below.
                try {
                    configData = gson.fromJson(providerConfigStr, ConfigData::class.java)
                } catch (thr: Throwable) {

                }

            }
            // valueOf is case-sensitive and throws on unknown names; both cases map to null and
            // are treated as "not BARON".
            val providerName: ProviderName? = configData?.provider?.let {
                try{
                    return@let ProviderName.valueOf(it)
                }catch (iae:IllegalArgumentException){
                    return@let null;
                }
            }
            // Starting empty makes first() below fail for every non-BARON path, and onErrorReturn
            // turns that failure into the WSI provider.
            var provider: Observable<RadarProvider> = Observable.empty<RadarProvider>()
            if (providerName == ProviderName.BARON) {
                Timber.d("Will create Barons RadarProvider")
                val data = configData?.providerData
                // An incomplete config becomes an error Observable, so the onErrorReturn
                // fallback below replaces it with the WSI provider.
                if (data?.accessKey == null || data.secretKey == null) {
                    provider = Observable.error<RadarProvider>(IllegalStateException("Unable to create Barons radar with invalid config $providerConfigStr"))
                } else {
                val accessKey = data.accessKey!!
                val secretKey = data.secretKey!!

                // If fetching the product config fails, the error passes through first() and is
                // also replaced by the WSI provider.
                provider = BaronsProductConfig.getConfig(network, accessKey).map<RadarProvider> {
                    RadarProvider.Barons(it, accessKey, secretKey)
                }.toObservable()
                }

            }else{
                Timber.d("Using WSI Radar provider");
            }

            // Exactly one provider reaches map: the Barons result, or WSI whenever anything
            // upstream errors.
            return provider.
                first().
                onErrorReturn { RadarProvider.Wsi(configData?.providerData?.accessKey ?: "") }.
                map {
                    // Timing uses the elapsed value captured when loading began, not when the
                    // provider resolves.
                    val applier = WeatherModule.RadarProviderApplier(module, it);
                    LoadingResult("RadarProviderLoader", elapsed, applier)
                }
        }
    }

}
