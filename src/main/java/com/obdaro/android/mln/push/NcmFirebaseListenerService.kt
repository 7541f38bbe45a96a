/*
 * Receives Firebase data messages and turns their "message" and "attrs" strings into a
 * PushMessage. It decides under a lock whether to show the message, then publishes any
 * notification after the lock is released. parseMessage runs a fixed chain of checks: parse
 * result, system channel state on API 26 and up, app id, title, weather channel id, stored user
 * interest and version range. The first check that fails yields an Ignore with its reason.
 * Messages that pass go through createNotification, which updates the sound throttle and the last
 * handled uuid in shared preferences and packs the resulting flags into a Notify for
 * publishNotification.
 */
package com.obdaro.android.mln.push

import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.injection.PushModule
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.Persistence
import com.obdaro.android.mln.content.data.PushMessage
import com.obdaro.android.mln.content.data.PushType
import com.obdaro.android.tools.data.DataUtils
import com.obdaro.mlndata.channels.PushManager
import com.obdaro.mlndata.channels.users.UserChannel
import com.obdaro.mlndata.channels.utils.JsonRepo
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.ixrotor.android.mln.kotlin.extensions.isChannelEnabled
import org.threeten.bp.Clock
import org.threeten.bp.Duration
import timber.log.Timber

/**
 * Keys into the remote message's data map; both values must be non-blank before parsing is
 * attempted, otherwise the message is treated as invalid.
 */
private const val kAttributes = "attrs"
private const val kMessage = "message"

/**
 * Minimum gap between two noisy pushes. For example, a push asking for sound 10,000 ms after the
 * last noisy one gives 10,000 < 30,000, so it is delivered silently.
 */
private const val kLastPushSoundMinDelayMs = 30_000

class NcmFirebaseListenerService : FirebaseMessagingService() {

    /**
     * Guards parseMessage so that two deliveries cannot interleave the read-then-write of the last
     * sound time and the last handled uuid in preferences.
     */
    private val lock = Object()

    private val notificationManagerCompat by lazy {
        NotificationManagerCompat.from(applicationContext)
    }

    private val notificationManager by lazy {
        applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        val pushMessage = remoteMessage.data[kMessage]
        val pushAttributes = remoteMessage.data[kAttributes]

        Timber.d("pushMessage = %s", pushMessage)
        Timber.d("pushAttributes = %s", pushAttributes)

        val message = if (pushMessage.isNullOrBlank() || pushAttributes.isNullOrBlank()) {
            Timber.w("Push Message content or attributes were null")
            null
        } else {
            try {
                PushMessage(pushMessage, pushAttributes)
            } catch (ex: Exception) {
                Timber.w(ex, "Could not parse push message")
                null
            }
        }

        // Only the decision runs under the lock; building and posting the notification happens
        // outside it.
        val action = synchronized(lock) { parseMessage(message) }

        when (action) {
            is PushAction.Ignore -> Timber.i("Ignoring push message : %s", action.reason)
            is PushAction.Notify -> publishNotification(action)
        }
    }

    /**
     * Notification channels are added before any check runs, so even ignored or invalid messages
     * trigger this call. The order of the checks matters: a message without a title, or a weather
     * push without a channel id, is ignored before the interest check, so it never causes an
     * unregister request.
     */
    private fun parseMessage(message: PushMessage?): PushAction {
        val context: Context = this
        val prefs = MobileLocalNews.getSharedPreferences(context)
        val appIdInMessage = message?.attributes?.appId
        val notificationType: PushType? = message?.attributes?.type
        PushModule.addNotificationChannels(applicationContext, notificationType == PushType.WEATHER)

        return when {
            message == null -> {
                Timber.e("invalid PushMessage")
                PushAction.Ignore("Invalid PushMessage")
            }
            // The only difference between the two branches is that on API 26 and up a disabled
            // alert channel drops the message first.
            android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                if (!notificationManager.isChannelEnabled(baseContext.getString(R.string.alert_notification_channel_id)))
                    PushAction.Ignore("User has this channel turned off in the system.")
                else
                    if (appIdInMessage != null && message.attributes?.appId != "1350")
                        PushAction.Ignore("Message is not for this app.")
                    else
                        when {
                            message.content?.title.isNullOrBlank() -> PushAction.Ignore("Message is missing title")
                            message.attributes?.type == PushType.WEATHER && message.attributes?.channelId.isNullOrBlank() -> PushAction.Ignore("Weather Push is missing channel id")
                            // A message the user is not interested in does more than get dropped:
                            // it also records an unregister request in preferences.
                            !isUserInterested(context, "1350", message) -> unregisterPush(prefs, message.attributes?.channelId)
                            !shouldDisplay(message.attributes?.minVersion, message.attributes?.maxVersion) -> PushAction.Ignore("Message version is not supported")
                            else -> createNotification(prefs, message)
                        }
            }
            else -> if (appIdInMessage != null && message.attributes?.appId != "1350")
                PushAction.Ignore("Message is not for this app.")
            else
                when {
                    message.content?.title.isNullOrBlank() -> PushAction.Ignore("Message is missing title")
                    message.attributes?.type == PushType.WEATHER && message.attributes?.channelId.isNullOrBlank() -> PushAction.Ignore("Weather Push is missing channel id")
                    !isUserInterested(context, "1350", message) -> unregisterPush(prefs, message.attributes?.channelId)
                    !shouldDisplay(message.attributes?.minVersion, message.attributes?.maxVersion) -> PushAction.Ignore("Message version is not supported")
                    else -> createNotification(prefs, message)
                }
        }
    }

    /**
     * Push disabled gives false. A NEWS message with no audience id, or with the main topic, gives
     * true. Otherwise the answer comes from the pending map when pending data exists, and from the
     * stored channel list when it does not. For example, with pending topics {"abc": true}, topic
     * "abc" gives true, while any topic missing from the map gives false without the stored list
     * being read.
     */
    private fun isUserInterested(context: Context, appId: String, message: PushMessage): Boolean {
        val channelRepos = ChannelRepos(appId)
        val repo = channelRepos.stateRepo(context)

        if (!PushManager.isPushEnabled(repo)) {
            Timber.e("Push is disabled. Returning user not interested.")
            return false
        }

        val hasPending = PushManager.hasPending(repo)
        // For weather pushes the lookup id is the message's channel id; the NEWS branch replaces
        // it with the audience topic.
        var idToGet = message.attributes?.channelId
        var channelListRepo: JsonRepo<*>
        var pendingList: Map<String, Boolean>? = null

        when (message.attributes?.type) {
            PushType.NEWS -> {
                val topic = message.attributes?.audienceInfo?.audienceId

                if (topic == null || PushManager.isMainTopic(topic)) {
                    Timber.d("Topic is \"$topic\". Returning user interested in push.")
                    return true
                }

                channelListRepo = channelRepos.userTopicRepo(context)
                idToGet = topic

                if (hasPending) {
                    Timber.d("PushState has pending data.")
                    pendingList = PushManager.getPendingTopics(repo)
                }
            }
            PushType.WEATHER -> {
                channelListRepo = channelRepos.weatherRepo(context)

                if (hasPending) {
                    Timber.d("PushState has pending data.")
                    pendingList = PushManager.getPendingWeather(repo)
                }
            }
            PushType.OTHER -> {
                Timber.e("PushType.OTHER found. Returning user not interested.")
                return false
            }
            else -> throw NoWhenBranchMatchedException()
        }

        // Pending data, when present, decides on its own; an id absent from the map counts as not
        // subscribed.
        if (pendingList != null) {
            val isSubscribed = pendingList[idToGet] == true

            Timber.d("Getting push interest from pending. Returning $isSubscribed for $idToGet.")
            return isSubscribed
        }

        (channelListRepo.get() as List<UserChannel>?)?.forEach {
            // The first channel whose id matches decides; a null or empty list falls through to
            // false.
            if (it.channelId == idToGet) {
                Timber.d("Found channel in channelList. Returning user push interest: ${it.isUserSubscribed}")
                return it.isUserSubscribed
            }
        }

        Timber.e("Unable to find channel:$idToGet. Pending:$hasPending PushType:${message.attributes?.type?.key}. Returning user not interested.")
        return false
    }

    /**
     * The range only applies when both bounds are non-blank, so a one-sided range always displays.
     * With both set, the message is hidden if the comparison is positive for the minimum or
     * negative for the maximum.
     */
    private fun shouldDisplay(minVersion: String?, maxVersion: String?): Boolean {
        if (!minVersion.isNullOrBlank()) {
            if (!maxVersion.isNullOrBlank()) {
                if (DataUtils.compareToCurrentAppVersion(minVersion) > 0
                        || DataUtils.compareToCurrentAppVersion(maxVersion) < 0) {
                    return false
                }
            }
        }
        return true
    }


    /**
     * A null channel id clears the stored old token instead of deferring an unregister for a
     * specific channel; either way the result is an Ignore.
     */
    private fun unregisterPush(prefs: SharedPreferences, channelId: String?): PushAction.Ignore {
        if (channelId == null) {
            Persistence.clearUnregisterOldGCMToken(prefs)
        } else {
            Persistence.requestDeferredUnregister(prefs, channelId)
        }

        return PushAction.Ignore("User not interested in push, requesting deferred unregister")
    }

    private fun createNotification(prefs: SharedPreferences, message: PushMessage): PushAction.Notify {
        val now = Clock.systemDefaultZone().instant()
        val lastPushSound = Persistence.getLastPushSound(prefs)
        val newSound = message.attributes?.sound
        // Only make noise when the message asks for a sound and the last noisy push is old enough
        val reportFreq = when {
            newSound.isNullOrBlank()                                     -> false
            Duration.between(lastPushSound, now).toMillis() < kLastPushSoundMinDelayMs -> false
            else                                                         -> true
        }

        // The user settings default to on when never saved, and they only matter once the throttle
        // allows noise.
        val sound = reportFreq && prefs.getBoolean(PushUtils.SETTING_SOUND, true)
        val vibrate = reportFreq && prefs.getBoolean(PushUtils.SETTING_VIBRATE, true)

        // The timestamp only moves when the notification actually sounds or vibrates, so silent
        // pushes do not restart the 30-second window.
        if (sound || vibrate) Persistence.setLastPushSound(prefs, now)

        val uuid = Persistence.getLastHandledPushUuid(prefs)
        // A uuid equal to the previously handled one marks this as an update of the earlier
        // notification; the new uuid is stored in both cases.
        val isUpdate = uuid == message.uuid

        Persistence.setLastHandledPushUuid(prefs, message.uuid)

        return PushAction.Notify(message, isUpdate, sound, vibrate)
    }

    private fun publishNotification(action: PushAction.Notify) {
        val notification = MLNPushNotification(action.message)
        notification.isUpdate = action.isUpdate
        notification.isNoisy = action.sound
        notification.isVibrating = action.vibrate
        notification.notify(this, notificationManagerCompat, notificationManager)

        // The in-app push module is told about the alert only after application loading has
        // completed; the system notification is posted regardless.
        if (MobileLocalNews.isLoadingComplete())
            MobileLocalNews.getPushModule().onNewAlert(action.message)
    }

    /**
     * Result of the decision step: either a reason to drop the message or the message plus the
     * update, sound and vibrate flags needed to post it.
     */
    sealed class PushAction {

        data class Ignore(val reason: String) : PushAction()

        data class Notify(val message: PushMessage,
                          val isUpdate: Boolean,
                          val sound: Boolean,
                          val vibrate: Boolean) : PushAction()

    }
}
