/*
 * Builds and holds the app's push setup. The companion's create() fetches the push token once and
 * turns it into a PushService, which is either a real one or a no-op one. It then builds a
 * PushManager from per-app channel repositories and pairs that manager with the token in a
 * PushModule. Constructing the module migrates a stored onboarding opt-in value and records
 * whether content topics grew since the last stored list; when both app and device support push,
 * it forces a manager update and, on Android O+, registers notification channels. The static
 * helpers combine app support, device support and topic or weather state, while onNewAlert relays
 * incoming messages to subscribers of notificationObservable.
 */
package com.obdaro.android.mln.app.injection

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build

import com.obdaro.android.mln.BuildConfig
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.ui.stream.pushtopic.PushTopicData
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.Persistence
import com.obdaro.android.mln.content.data.PushMessage
import com.obdaro.android.mln.kotlin.getSetting
import com.obdaro.android.mln.kotlin.immutableCopy
import com.obdaro.android.mln.push.ChannelRepos
import com.obdaro.android.mln.push.PushUtils
import com.obdaro.android.tools.rx.RxBus
import com.obdaro.mlndata.channels.PushManager
import com.obdaro.mlndata.channels.data.ChannelConfigData
import com.obdaro.mlndata.channels.lookups.ChannelIdLookup
import com.obdaro.mlndata.channels.managers.ChannelManagerBuilder
import com.obdaro.mlndata.channels.managers.PushManagerBuilder
import com.obdaro.mlndata.channels.managers.TopicManagerBuilder
import com.obdaro.mlndata.channels.topics.TopicChannels
import com.obdaro.mlndata.channels.topics.TopicOrderingService
import com.obdaro.mlndata.channels.weather.WeatherChannelDiscovery
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import com.obdaro.mlndata.content.ContentRetriever
import com.obdaro.mlndata.content.SettingRetriever
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.util.Categories
import com.obdaro.mlndata.content.util.RxDataUtils
import com.obdaro.mlndata.content.util.Subcategories
import com.obdaro.mlndata.content.warden.ContentWarden
import com.obdaro.mlndata.network.OkNetwork
import com.obdaro.mlndata.network.util.OkUtil
import com.obdaro.mlndata.push.PushService
import com.obdaro.mlndata.push.data.v2.AppVpd
import com.google.common.base.Optional
import com.google.common.collect.FluentIterable

import kotlin.jvm.JvmStatic

import rx.Observable

import timber.log.Timber

/**
 * Arguments are normally decided by create(). context and hasWxPush are used only during init, and
 * doesDeviceSupportPush carries a tester override that takes precedence over token presence.
 */
class PushModule(
    context: Context,
    val pushManager: PushManager,
    val fcmPushToken: Optional<String>,
    private val isAppPushEnabled: Boolean,
    hasWxPush: Boolean,
    private val doesDeviceSupportPush: Optional<Boolean>
) {

    companion object {
        const val TAG = "PushModule"
        /**
         * Name handed to RxBus.publishBus for the alert bus declared below.
         */
        const val NOTIFICATION_PUSH_BUS = TAG + ".NOTIFICATION_PUSH_BUS"

        /**
         * True only when app push is on and the unfiltered topic list has at least one entry.
         * getTopicList returns null when app or device support is missing, and null counts as
         * false here, so device support is implicitly required too.
         */
        @JvmStatic
        fun canCustomizeTopics(pushModule: PushModule): Boolean {
            return with(pushModule) {
                doesAppSupportPush()
                        && getTopicList(false)?.isNotEmpty() ?: false
            }
        }

        @JvmStatic
        fun canCustomizeWeather(weatherModule: WeatherModule): Boolean {
            return weatherModule.isWeatherAlertsEnabled
        }

        /**
         * Device support is required even when only weather could be customized, because the OR of
         * the topic and weather checks is ANDed with doesDeviceSupportPush().
         */
        @JvmStatic
        fun canCustomizeAlerts(pushModule: PushModule, weatherModule: WeatherModule): Boolean = (
                canCustomizeTopics(pushModule)
                        || canCustomizeWeather(weatherModule)
                ) && pushModule.doesDeviceSupportPush()

        @JvmStatic
        fun channelIsSubscribable(pushModule: PushModule, channelId: String?): Boolean {
            val topicManager = pushModule.pushManager.topicManager
            // The checks short-circuit in order, so a null channelId never reaches the topic
            // manager. A tracked channel whose subscription or subscription channel is null still
            // yields false.
            return pushModule.doesAppSupportPush()
                    && pushModule.doesDeviceSupportPush()
                    && channelId != null
                    && topicManager.isTrackingChannel(channelId)
                    && topicManager.getSubscription(channelId)
                ?.channel != null
        }

        /**
         * The settings lookups and weather discovery before the return run at call time, so a
         * missing CHANNEL_CONFIG or a missing wx entry throws from createWeatherDiscovery before
         * any Observable is returned. Service and manager building in the map and flatMap stages
         * run only on subscription.
         */
        @JvmStatic
        fun create(
            context: Context,
            realAppId: String,
            network: OkNetwork,
            settings: SettingRetriever,
            warden: ContentWarden
        ): Observable<PushModule> {
            val sharedPreferences = MobileLocalNews.getSharedPreferences(context)
            val testFakePushKey = context.getString(R.string.PREFS_TESTER_DEVICE_PUSH_SUPPORT)
            val deviceSupportOverride = sharedPreferences.getString(testFakePushKey, null)
            // Tester override read from shared preferences. The enabled and disabled strings force
            // device support to true or false; a missing value, the device string or anything
            // unrecognized leaves it absent, so the real token decides.
            val enabledTestPush: Optional<Boolean> = when (deviceSupportOverride) {
                null, "", context.getString(R.string.tester_push_support_device) -> Optional.absent()
                context.getString(R.string.tester_push_support_enabled) -> Optional.of(true)
                context.getString(R.string.tester_push_support_disabled) -> Optional.of(false)
                else -> Optional.absent()
            }

            // App push counts as enabled when any subcategory of any warden category matches the
            // PUSH subcategory type filter.
            val contentEnablesPush = FluentIterable.from(warden.categories)
                .transformAndConcat(Categories.TO_SUBCATS)
                .anyMatch(RxDataUtils.filterAsPredicate(Subcategories.getTypeFilter(SubcategoryType.PUSH)))
            val contentAppId = MobileLocalNews.getAppId()
            val channelConfig = OkUtil.gson().fromJson<Map<String, ChannelConfigData>>(
                getSetting(settings, "CHANNEL_CONFIG"),
                ChannelConfigData.MAP_TYPE
            )
            val weatherChannelConfigData = channelConfig["wx"]
            // Null-safe check, so a config without a wx entry gives false here.
            val wxPushEnabled = weatherChannelConfigData != null
                    && weatherChannelConfigData.isPushEnabled
            val discovery = createWeatherDiscovery(
                network,
                warden
            )
            // A token failure is logged and turned into an absent Optional, so the chain continues
            // and builds a no-op service instead of ending in an error.
            return PushUtils.getToken(context)
                .map { Optional.of(it) }
                .doOnError { t -> Timber.w(t, "Unable to get push token") }
                .onErrorReturn { _ -> Optional.absent() }
                .toObservable()
                .publish { supportOpt: Observable<Optional<String>> ->
                    supportOpt
                        .map { tokenOpt ->
                            createPushService(
                                context,
                                realAppId,
                                contentAppId,
                                network,
                                tokenOpt,
                                settings
                            )
                        }
                        .flatMap { pushService ->
                            createPushManagerObservable(
                                context,
                                contentAppId,
                                pushService,
                                network,
                                settings,
                                warden,
                                discovery
                            )
                        }
                        .zipWith(supportOpt) { pm: PushManager, opt: Optional<String> ->
                            PushModule(
                                context,
                                pm,
                                opt,
                                contentEnablesPush,
                                wxPushEnabled,
                                enabledTestPush
                            )
                        }
                }
        }

        @JvmStatic
        private fun createPushService(
            context: Context,
            appId: String,
            contentId: String,
            network: OkNetwork,
            tokenOpt: Optional<String>,
            settings: SettingRetriever
        ): PushService {
            // A real service needs both a token and realAppId equal to the content app id; for
            // example, a present token with differing ids still gets NO_OP. A missing PUSH_DOMAIN
            // throws inside the map step, which errors the create() stream.
            return if (tokenOpt.isPresent
                && appId == contentId
            ) {
                val token = tokenOpt.get()
                val uuid = MobileLocalNews.getUUID(context)
                Timber.d("Building PushService with: appId:$appId, uuid:$uuid")
                val pushDomain = settings.getSettingForKey("PUSH_DOMAIN")
                    .orNull()
                    ?: throw IllegalStateException("Unable to find push domain")

                // Device fields come from android.os.Build at runtime, next to a fixed string
                // literal.
                val vpd = AppVpd(
                    "v5.09.02",
                    Build.DEVICE,
                    Build.VERSION.SDK_INT.toString(),
                    Build.VERSION.RELEASE
                )

                PushService.Impl(network, pushDomain, appId, token, uuid, vpd)

            } else {
                Timber.d(
                    "Using No-Op push service, token:" +
                            "${tokenOpt.isPresent} isAppReal:" +
                            "${appId == contentId}"
                )
                PushService.NO_OP
            }
        }

        @JvmStatic
        private fun createWeatherDiscovery(
            network: OkNetwork,
            settings: SettingRetriever
        ): WeatherChannelDiscovery {
            // Both a CHANNEL_CONFIG setting and a wx entry inside it are required, and either one
            // missing throws IllegalStateException. Only the wx discover and id-lookup hosts are
            // passed on.
            val channelConfigContent =
                settings.getSettingForKey("CHANNEL_CONFIG").orNull()
                    ?: throw IllegalStateException("Unable to find channel config for app")
            val channelConfig = OkUtil.gson().fromJson<Map<String, ChannelConfigData>>(
                channelConfigContent,
                ChannelConfigData.MAP_TYPE
            )
            val weatherChannelConfigData =
                channelConfig["wx"] ?: throw IllegalStateException("Unable to find WX Channel config")
            return WeatherChannelDiscovery(
                network,
                weatherChannelConfigData.discoverHost,
                weatherChannelConfigData.idLookupHost
            )
        }

        @JvmStatic
        private fun createPushManagerObservable(
            context: Context,
            contentAppId: String,
            pushService: PushService,
            network: OkNetwork,
            settings: SettingRetriever,
            content: ContentRetriever,
            weather: ChannelIdLookup<WeatherContentChannel>
        ): Observable<PushManager> {
            // All repositories are scoped by contentAppId through ChannelRepos. The topic
            // inventory comes from the content retriever and topic ordering from the network plus
            // settings; weather channels come from wxRepo together with the discovery lookup.
            val repos = ChannelRepos(contentAppId)
            val state = repos.stateRepo(context)
            val cache = repos.topicRepo(context)
            val user = repos.userTopicRepo(context)
            val inventoryLookup = TopicChannels.fromContent(content)
            val wxRepo = repos.weatherRepo(context)
            return PushManagerBuilder.create(
                state,
                pushService,
                TopicManagerBuilder.Config(
                    cache,
                    user,
                    inventoryLookup,
                    TopicOrderingService.Impl.from(network, settings)
                ),
                ChannelManagerBuilder.Config(wxRepo, weather)
            ).toObservable()
        }

        @JvmStatic
        fun addNotificationChannels(
            context: Context,
            hasWxPush: Boolean
        ) {
            // NotificationChannel requires API 26, so earlier versions register nothing.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return
            }
            Timber.v("starting to add channels and force enabling push")
            val notificationManager = context.getSystemService(
                Context.NOTIFICATION_SERVICE
            ) as NotificationManager
            // Android vibration timings in milliseconds: start immediately, vibrate 500, pause
            // 200, vibrate 500.
            val pattern = longArrayOf(0, 500, 200, 500)
            val uri: Uri
            // Builds with a custom sound point at the bundled raw resource by its id; other builds
            // use the system default notification sound.
            if (BuildConfig.HAS_CUSTOM_PUSH_SOUND) {
                val soundLocation = String.format(
                    "android.resource://%s/%s",
                    context.packageName, R.raw.custom_push
                )
                uri = Uri.parse(soundLocation)
            } else {
                uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            }

            val audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build()
            val sharedPreferences = MobileLocalNews.getSharedPreferences(context)
            val optInStatus = Persistence.getUserOptInStatus(sharedPreferences)
            // Importance comes from stored preferences. Opt-in status 2 gives NONE, and sound off
            // with vibrate on gives LOW. Everything else, including sound and vibrate both off,
            // gives DEFAULT. Both preferences default to true when unset.
            val importance = when {
                optInStatus == 2 -> NotificationManager.IMPORTANCE_NONE
                !sharedPreferences.getBoolean(PushUtils.SETTING_SOUND, true) &&
                        sharedPreferences.getBoolean(
                            PushUtils.SETTING_VIBRATE,
                            true
                        ) -> NotificationManager.IMPORTANCE_LOW
                else -> NotificationManager.IMPORTANCE_DEFAULT
            }
            val alertsNoiseChannel = NotificationChannel(
                context.getString(R.string.alert_notification_channel_id),
                context.getString(R.string.alert_notification_channel_name),
                importance
            )
            alertsNoiseChannel.setSound(uri, audioAttributes)
            alertsNoiseChannel.vibrationPattern = pattern
            notificationManager.createNotificationChannel(alertsNoiseChannel)

            // The weather channel shares importance, sound and vibration with the alerts channel
            // and is created only when hasWxPush is true.
            if (hasWxPush) {
                val wxNoiseChannel = NotificationChannel(
                    context.getString(R.string.wx_notification_channel_id),
                    context.getString(R.string.wx_notification_channel_name),
                    importance
                )
                wxNoiseChannel.setSound(uri, audioAttributes)
                wxNoiseChannel.vibrationPattern = pattern
                notificationManager.createNotificationChannel(wxNoiseChannel)
                Timber.v("added wxChannel as well.")
            }

            Timber.v("finished adding channels.")
        }
    }

    val notificationObservable: Observable<PushMessage>
        get() = notificationBus.asObservable()

    /**
     * Snapshot of both support checks, taken when the module is constructed.
     */
    val canPush: Boolean = doesAppSupportPush() && doesDeviceSupportPush()

    /**
     * onNewAlert sends into this bus and notificationObservable exposes it, so alerts reach
     * whoever subscribed to that observable.
     */
    private val notificationBus = RxBus.publishBus<PushMessage>(NOTIFICATION_PUSH_BUS)

    fun onNewAlert(message: PushMessage) {
        notificationBus.send(message)
    }

    init {
        // Sync up preference collected during onboarding optIn if set. Remove it when migrated
        val sharedPreferences = MobileLocalNews.getSharedPreferences(context)
        // One-time migration. Push is enabled only when the stored value equals 1; value 3 clears
        // the onboarded flag, and any other value marks onboarding done. The key is then removed
        // so the migration does not repeat on later constructions.
        if (sharedPreferences.contains(Persistence.USER_PUSH_OPTED_IN)) {
            val value: Int = Persistence.getUserOptInStatus(sharedPreferences)
            pushManager.isPushEnabled = value == 1
            if (value == 3) {
                // keep user in onboarding for this opt in status.
                Persistence.clearHasOnboardedPush(sharedPreferences)
            } else {
                Persistence.setUserHasOnboarded(sharedPreferences, true)
            }
            sharedPreferences.edit().remove(Persistence.USER_PUSH_OPTED_IN).apply()
        }

        // Filter and check if new topics were created since last installed version.
        // You must wait until after channel manager is set up in order to do topic filtering.
        val topicList = getContentTopics()
        val oldList = Persistence.getOldTopicList(sharedPreferences)
        // The home scroller is shown when any current topic id is missing from the stored list;
        // for example, stored {a,b} with current {a,b,c} shows it. Removed topics or an empty
        // current set do not trigger it. The current set is then stored for the next comparison.
        if (!oldList.containsAll(topicList)) {
            Persistence.setShouldShowHomeScreenScroller(sharedPreferences, true)
        } else {
            Persistence.setShouldShowHomeScreenScroller(sharedPreferences, false)
        }
        Persistence.setTopicList(sharedPreferences, topicList)

        // On O+ this replaces the migrated isPushEnabled value with true whenever both app and
        // device support push, and then registers the channels.
        if (doesAppSupportPush() && doesDeviceSupportPush()) {
            pushManager.forceUpdate()

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                pushManager.isPushEnabled = true
                addNotificationChannels(context, hasWxPush)
            }
        }
    }

    /**
     * Guava Optional.or returns the tester override when present, and otherwise whether an FCM
     * token was obtained. For example, an override of false with a token present still gives
     * false.
     */
    fun doesDeviceSupportPush() =
        doesDeviceSupportPush.or(fcmPushToken.isPresent)

    fun doesAppSupportPush() = isAppPushEnabled

    /**
     * Returns a new mutable set holding the ids of every topic subscription whose channel has a
     * non-null content URI.
     */
    fun getContentTopics(): MutableSet<String> {
        val ids = HashSet<String>()
        val subscriptions = pushManager.topicManager.allSubscriptions
        for (subData in subscriptions) {
            // Only topic channels with a content URI count.
            if (subData.channel.contentUri() != null) {
                ids.add(subData.channel.getId())
            }
        }
        return ids
    }

    fun getTopicList(filterOutSubscribed: Boolean): List<PushTopicData>? {
        return getTopicList(filterOutSubscribed, -1)
    }

    /**
     * Returns null when push is unsupported. It skips already-subscribed channels when asked to,
     * and any channel not in the current content inventory. A limit of -1 means no cap, while a
     * limit of 2 stops after the second added entry. The result is an immutable copy.
     */
    private fun getTopicList(filterOutSubscribed: Boolean, limit: Int): List<PushTopicData>? {
        return if (!(doesDeviceSupportPush() && doesAppSupportPush())) {
            null
        } else {
            val pushTopicDatas = ArrayList<PushTopicData>()
            val subscriptions = pushManager.topicManager.allSubscriptions
            val fromContent = TopicChannels.fromContent(MobileLocalNews.getContentRetriever())
            for (sub in subscriptions) {
                if (filterOutSubscribed && sub.isSubscribed) continue
                if (!fromContent.contains(sub.channel)) continue
                pushTopicDatas.add(PushTopicData.newInstance(sub.channel))
                if (limit > -1 && pushTopicDatas.size >= limit) break
            }
            pushTopicDatas.immutableCopy()
        }
    }

    /**
     * Unlike getTopicList, this applies no push-support check or content filter and never returns
     * null; each weather subscription's channel becomes one entry.
     */
    fun getWeatherChannelList(): List<PushTopicData> {
        val subscriptions = pushManager.weatherManager.allSubscriptions
        return subscriptions.asSequence()
            .map { subData -> PushTopicData.newInstance(subData.channel) }
            .toList()
    }
}
