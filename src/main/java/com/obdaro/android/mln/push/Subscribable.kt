/*
 * Keeps a user's subscriptions to topic and weather push channels through the push module's
 * PushManager, whose topicManager and weatherManager hold the per-channel subscribed flags. On
 * Android O and later, the app's own notification channels decide whether push is on; below O, the
 * app's own isPushEnabled flag decides instead. Each subscribe call first checks that gate, then
 * whether the manager tracks the id, then stores the flag and records a metric. When the gate is
 * closed it shows a dialog whose Enable button either turns the flag on and retries, or stores the
 * subscription and opens system settings.
 */
package com.obdaro.android.mln.push

import android.app.AlertDialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.widget.Toast
import androidx.annotation.RequiresApi
import com.obdaro.android.mln.R
import com.obdaro.android.mln.analytics.usecases.CustomEventDataMapper
import com.obdaro.android.mln.analytics.usecases.TrackEventUseCase
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.content.data.PushType
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.mlndata.channels.ChannelManager
import com.obdaro.mlndata.channels.PushManager
import com.obdaro.mlndata.channels.topics.TopicChannel
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import com.obdaro.mlndata.content.ChannelType
import com.ixrotor.android.mln.kotlin.extensions.isChannelEnabled
import rx.Observable
import timber.log.Timber

/**
 * Every member has a default body, so an implementing class needs no code of its own; all state
 * lives in the PushManager, fetched from MobileLocalNews on each call.
 */
interface Subscribable {

    /**
     * The push status stream comes straight from the shared PushManager, so every implementer
     * observes the same updates.
     */
    fun getPushStreamObservable(): Observable<PushManager.UpdateResult> {
        return MobileLocalNews.getPushModule().pushManager.pushStatusStream
    }

    /**
     * Only turns on the app's own push flag, which is what the pre-O checks in this interface
     * read; on O and later those checks ignore it.
     */
    fun enablePush() {
        MobileLocalNews.getPushModule().pushManager.isPushEnabled = true
    }

    /**
     * On O and later, NEWS and OTHER both map to the alert notification channel and WEATHER maps
     * to the weather channel; because the when has no else branch, a new PushType value has to be
     * given a channel here before it compiles.
     */
    fun isPushChannelEnabled(context: Context, type: PushType): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val id = when (type) {
                PushType.NEWS, PushType.OTHER -> context.getString(R.string.alert_notification_channel_id)
                PushType.WEATHER -> context.getString(R.string.wx_notification_channel_id)
            }
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.isChannelEnabled(id)
        } else {
            MobileLocalNews.getPushModule().pushManager.isPushEnabled
        }
    }

    /**
     * The weather module's alerts switch is checked first, so when it is off this returns false
     * even if the system channel is on.
     */
    fun isWeatherPushEnabled(context: Context): Boolean {
        if (!MobileLocalNews.getWeatherModule().isWeatherAlertsEnabled)
            return false

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A safe cast is used here, so a missing notification service gives false instead of
            // throwing.
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            return if (notificationManager != null) {

                val id = context.getString(R.string.wx_notification_channel_id)
                notificationManager.isChannelEnabled(id)
            } else false

        } else {
            MobileLocalNews.getPushModule().pushManager.isPushEnabled
        }
    }

    /**
     * Looks up a platform notification channel by id, so it needs API 26.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun getNotificationChannel(context: Context, channelId: String): NotificationChannel {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        return notificationManager.getNotificationChannel(channelId)
    }

    /**
     * Shown when the app's own push flag blocks a subscription, which only happens below O. Enable
     * turns the flag on and repeats the matching subscribe call; below O that call skips the
     * system check, so it goes straight on to the tracking check.
     */
    private fun onPushOff(context: Context, channelId: String, channelType: ChannelType) {

        val listener = DialogInterface.OnClickListener { dialog, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    enablePush()
                    if (channelType == ChannelType.WEATHER) {
                        subscribeToWeatherChannel(context, channelId)
                    } else {
                        subscribeToTopic(context, channelId)
                    }
                }
                else -> dialog.dismiss()
            }
        }

        // Falls back to a generic phrase when the manager does not track the id or the channel has
        // no name.
        val channelName =
            if (channelType == ChannelType.WEATHER) {
                getWeatherChannel(channelId)?.channel?.name ?: "that weather station"
            } else {
                getTopicChannel(channelId)?.channel?.name ?: "that topic"
            }

        // Both buttons share one listener; any button other than the positive one just dismisses
        // the dialog.
        AlertDialog.Builder(context).create().apply {
            setTitle("Enable notifications?")
            setMessage("Get notifications for $channelName.")
            setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", listener)
            setButton(DialogInterface.BUTTON_POSITIVE, "Enable", listener)
        }.show()
    }

    /**
     * Shown only from the O-and-later branches, when a system notification channel is off. Enable
     * stores the subscription with setSubscribed directly, skipping recordSubscription and the
     * tracking check. It then opens the app's notification settings, so the flag is set before the
     * user has turned the channel back on.
     */
    private fun onSystemPushOff(context: Context, channelId: String, channelType: ChannelType) {

        val name: String
        if (channelType == ChannelType.WEATHER) {
            name = context.getString(R.string.wx_notification_channel_name)
        } else {
            name = context.getString(R.string.alert_notification_channel_name)
        }

        // The channel type picks the manager: WEATHER goes to weatherManager, anything else to
        // topicManager.
        val listener = DialogInterface.OnClickListener { dialog, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    enablePush()
                    val pushManager = MobileLocalNews.getPushModule().pushManager
                    if (channelType == ChannelType.WEATHER) {
                        pushManager.weatherManager.setSubscribed(channelId, true)
                    } else {
                        pushManager.topicManager.setSubscribed(channelId, true)
                    }

                    shuntToSettings(context)
                }
                else -> dialog.dismiss()
            }
        }


        AlertDialog.Builder(context).create().apply {
            setTitle("Enable in Settings")
            setMessage("You have disabled alerts for the app.  To enable, you will need to go to Settings and enable $name.")
            setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", listener)
            setButton(DialogInterface.BUTTON_POSITIVE, "Go to Settings", listener)
        }.show()
    }

    fun isTrackingTopic(topicId: String): Boolean {
        return MobileLocalNews.getPushModule().pushManager.topicManager.isTrackingChannel(topicId)
    }

    /**
     * Returns true only when every gate passes: on O and later, the alert channel is enabled;
     * below O, the app's push flag is on. The manager must also track the topic and report it as
     * subscribed.
     */
    fun isSubscribedToTopic(context: Context, topicId: String): Boolean {
        val pushManager = MobileLocalNews.getPushModule().pushManager
        val topicManager = pushManager.topicManager


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val id = context.getString(R.string.alert_notification_channel_id)
            if (!notificationManager.isChannelEnabled(id)) {
                Timber.d("Returning isSubscribed:false: because system push is off")
                return false
            }
        }

        // The SDK test is repeated because on O and later the app's push flag is never consulted,
        // even when it is false.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && !pushManager.isPushEnabled) {
            Timber.d("Returning isSubscribed:false: because master push is off.")
            false
        } else if (topicManager.isTrackingChannel(topicId)) {
            topicManager.isSubscribed(topicId)
        } else {
            Timber.e("Returning isSubscribed:false: because topic:$topicId: is not known to manager")
            false
        }
    }

    /**
     * Returns null for any id the manager does not track, which is what lets onPushOff fall back
     * to a generic name.
     */
    fun getTopicChannel(topicId: String): ChannelManager.UserSubscription<TopicChannel>? {
        val topicManager = MobileLocalNews.getPushModule().pushManager.topicManager
        return if (isTrackingTopic(topicId)) topicManager.getSubscription(topicId) else null
    }

    /**
     * Returns true once the subscribed flag is stored. Example: on API 30 with the alert channel
     * enabled and app notifications allowed, a tracked topic that is not yet subscribed gets its
     * metric recorded, is set to subscribed, and returns true. A second call skips the metric and
     * still returns true.
     */
    fun subscribeToTopic(context: Context, topicId: String): Boolean {

        val pushManager = MobileLocalNews.getPushModule().pushManager
        val topicManager = pushManager.topicManager

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val id = context.getString(R.string.alert_notification_channel_id)
            // On O and later, app-wide notifications must also be allowed, not just the alert
            // channel; the weather version checks only its channel.
            if (!(notificationManager.isChannelEnabled(id) && notificationManager.areNotificationsEnabled())) {
                Timber.d("System push is off. Not subscribing to topic:$topicId")
                onSystemPushOff(context, topicId, ChannelType.TOPIC)
                return false
            }
        }



        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && !pushManager.isPushEnabled) {
            Timber.d("Master push is off. Not subscribing to topic:$topicId")
            onPushOff(context, topicId, ChannelType.TOPIC)
            false
        } else if (topicManager.isTrackingChannel(topicId)) {

            Timber.i("Subscribing to topic: $topicId")

            // The metric is sent only when the flag goes from unsubscribed to subscribed, so
            // repeated subscribe calls don't record duplicate events.
            if (!topicManager.isSubscribed(topicId)) {
                Timber.i("Sending subscribe metric for topic: $topicId")
                recordSubscription(context, topicId, true)
            }
            topicManager.setSubscribed(topicId, true)
            true

        } else {
            Timber.e("Unable to subscribe to topic:$topicId: not known to manager")
            false
        }

    }


    /**
     * Returns true for any tracked topic, even one that was already unsubscribed, and false only
     * for an untracked id. The toast and metric fire only on a real change.
     */
    fun unsubscribeFromTopic(context: Context, topicId: String): Boolean {
        val topicManager = MobileLocalNews.getPushModule().pushManager.topicManager
        return if (topicManager.isTrackingChannel(topicId)) {
            if (!topicManager.isSubscribed(topicId)) {
                Timber.i("Already unsubcribed from topic:$topicId")
            } else {

                Timber.i("Unsubscribing from topic:$topicId")
                topicManager.setSubscribed(topicId, false)

                // The name is read after the flag is cleared; only the flag changes, so the lookup
                // still finds the subscription.
                val channelName = topicManager.getSubscription(topicId)?.channel?.name
                Toast.makeText(
                    context,
                    "You have opted out of $channelName alerts.",
                    Toast.LENGTH_SHORT
                ).show()

                recordSubscription(context, topicId, false)
            }
            true
        } else {
            Timber.e("Unable to Unsubscribe from topic:$topicId: not known to manager")
            false
        }
    }

    fun isTrackingWeatherChannel(channelId: String): Boolean {
        return MobileLocalNews.getPushModule().pushManager.weatherManager.isTrackingChannel(channelId)
    }

    /**
     * Mirrors isSubscribedToTopic but gates on the weather notification channel and uses
     * weatherManager.
     */
    fun isSubscribedToWeatherChannel(context: Context, channelId: String): Boolean {
        val pushManager = MobileLocalNews.getPushModule().pushManager
        val weatherManager = pushManager.weatherManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val id = context.getString(R.string.wx_notification_channel_id)
            if (!notificationManager.isChannelEnabled(id)) {
                Timber.d("Returning isSubscribed:false: because system push is off")
                return false
            }
        }

        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && !pushManager.isPushEnabled) {
            Timber.d("Returning isSubscribed:false: because master push is off.")
            false
        } else if (weatherManager.isTrackingChannel(channelId)) {
            weatherManager.isSubscribed(channelId)
        } else {
            Timber.e("Returning isSubscribed:false: because wxChannel:$channelId: is not known to manager")
            false
        }
    }

    /**
     * Returns null for any untracked channel id, just like getTopicChannel.
     */
    fun getWeatherChannel(channelId: String): ChannelManager.UserSubscription<WeatherContentChannel>? {
        val weatherManager = MobileLocalNews.getPushModule().pushManager.weatherManager
        return if (isTrackingWeatherChannel(channelId)) weatherManager.getSubscription(channelId) else null
    }

    /**
     * Mirrors subscribeToTopic with the weather channel and weatherManager, except that on O and
     * later it does not check areNotificationsEnabled.
     */
    fun subscribeToWeatherChannel(context: Context, channelId: String): Boolean {
        val pushManager = MobileLocalNews.getPushModule().pushManager
        val weatherManager = pushManager.weatherManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val id = context.getString(R.string.wx_notification_channel_id)
            if (!notificationManager.isChannelEnabled(id)) {
                Timber.d("System push is off. Not subscribing to topic:$channelId")
                onSystemPushOff(context, channelId, ChannelType.WEATHER)
                return false
            }
        }

        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && !pushManager.isPushEnabled) {
            Timber.d("Master push is off. Not subscribing to wxChannel:$channelId")
            onPushOff(context, channelId, ChannelType.WEATHER)
            false
        } else if (weatherManager.isTrackingChannel(channelId)) {
            Timber.i("Subscribing to wxChannel:$channelId")

            // As with topics, the subscribe metric is recorded only on the change from
            // unsubscribed.
            if (!weatherManager.isSubscribed(channelId)) {
                Timber.i("Sending subscribe metric for topic: $channelId")
                recordSubscription(context, channelId, true)
            }

            weatherManager.setSubscribed(channelId, true)
            true
        } else {
            Timber.e("Unable to subscribe to wxChannel:$channelId: not known to manager")
            false
        }
    }

    /**
     * Returns true for tracked channels whether or not anything changed. Here the metric is
     * recorded before the toast, while the topic version records it after.
     */
    fun unsubscribeFromWeatherChannel(context: Context, channelId: String): Boolean {
        val weatherManager = MobileLocalNews.getPushModule().pushManager.weatherManager

        return if (weatherManager.isTrackingChannel(channelId)) {
            if (!weatherManager.isSubscribed(channelId)) {
                Timber.i("Already unsubscribed from wxChannel:$channelId.")
            } else {
                Timber.i("Unsubscribing from wxChannel:$channelId")

                weatherManager.setSubscribed(channelId, false)
                recordSubscription(context, channelId, false)

                val channelName = weatherManager.getSubscription(channelId)?.channel?.name
                Toast.makeText(
                    context,
                    "You have opted out of $channelName alerts.",
                    Toast.LENGTH_SHORT
                ).show()
            }
            true
        } else {
            Timber.e("Unable to unsubscribe to wxChannel:$channelId: not known to manager")
            false
        }
    }

    /**
     * Reports each subscription change to two places: a session event built by the session's
     * eventFactory, and a TrackEventUseCase call with the event mapped by mapIsJoiningGroupEvent.
     * It relies on an MLNSession already existing for the context.
     */
    private fun recordSubscription(context: Context, channelId: String, subscribed: Boolean) {
        val session = MLNSession.getExistingInstance(context)
        session.recordEvent(session.eventFactory.createPushSubscriptionEvent(channelId, subscribed))
        TrackEventUseCase().invoke(CustomEventDataMapper.mapIsJoiningGroupEvent(channelId, subscribed))
    }

    companion object {
        /**
         * Opens the system notification settings page for this app's package;
         * ACTION_APP_NOTIFICATION_SETTINGS exists only from O onward, and in this interface it is
         * reached only through onSystemPushOff, which only the O-and-later branches call.
         */
        fun shuntToSettings(context: Context) {
            val intent = Intent()
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            context.startActivity(intent)
        }
    }
}
