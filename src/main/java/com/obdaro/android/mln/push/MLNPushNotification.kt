/*
 * Builds and posts an Android notification for one PushMessage. The constructor copies the
 * message's title, image, click target, audience name and channel id into fields. The caller sets
 * isNoisy, isVibrating or isUpdate before calling notify, which picks a path by API level. From O
 * on, notifyChannel posts a child plus a per-type group summary. On N up to O, notifyGroup does
 * the same through the compat manager. Older versions get one notification per push type, each
 * replacing the last. Large icons are fetched synchronously with Picasso, so notify blocks while
 * an image loads.
 */
package com.obdaro.android.mln.push

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.N
import android.os.Build.VERSION_CODES.O
import android.os.Build.VERSION_CODES.S
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.obdaro.android.mln.BuildConfig
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.activity.MLNReceiver
import com.obdaro.android.mln.app.activity.RouterActivity
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.content.data.PushMessage
import com.obdaro.android.mln.content.data.PushType
import com.obdaro.android.mln.content.navigation.NotificationIds
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.impl.ClickAction
import com.obdaro.mlndata.content.uri.MlnJumpUri
import com.obdaro.mlndata.content.uri.MlnUri
import com.obdaro.mlndata.content.uri.MlnUris
import com.ixrotor.android.mln.views.picasso.RoundedSquareTransform
import com.squareup.picasso.Picasso
import timber.log.Timber

class MLNPushNotification(val message: PushMessage) {
    /**
     * Uses the cross-subscription name when present, otherwise the audience name; it is passed to
     * RouterActivity with every content intent.
     */
    val pushAudience: String?
    val crossSubscription: PushMessage.CrossSubscription?
    val pushType: PushType
    /**
     * Taken from message.content with !!, so constructing this class throws if the message has no
     * content.
     */
    val title: String
    /**
     * Prefers the click action's URI; otherwise it parses attributes.url and becomes null when
     * tryParseUri yields no value.
     */
    val contentUri: MlnUri?
    val imageUrl: String?
    val clickAction: ClickAction?
    private val roundedSquareTransform: RoundedSquareTransform by lazy { RoundedSquareTransform() }
    /**
     * Resolved in order: cross-subscription id, attributes.channelId, audience id, then
     * "main-topic". For example, with no cross-subscription and no channelId but audienceId "a1",
     * the value is "a1". Only the pre-O builder in notify uses it; notifyChannel uses its own
     * resource ids.
     */
    val channelId: String
    var unreadTitles: List<String>? = null
    /**
     * When true, notifySingle clears the sound so that replacing an existing notification does not
     * ring again.
     */
    var isUpdate = false
    /**
     * Read by applySoundOptions to attach a sound, and by notifyChannel to decide whether the
     * child may alert by itself.
     */
    var isNoisy = false
    var isVibrating = false

    init {
        this.clickAction = message.attributes.clickAction
        this.pushType = message.attributes.type
        this.crossSubscription = message.attributes.crossSubscription
        this.title = message.content!!.title
        this.pushAudience = message.attributes.crossSubscription?.crossSubscribeName ?: message.attributes.audienceInfo?.audienceName
        this.contentUri = clickAction?.contentUri ?: MlnUris.tryParseUri(message.attributes.url).orNull()
        this.imageUrl = message.content!!.imageUrl
        val channelId = crossSubscription?.crossSubscribeId ?: message.attributes.channelId
        this.channelId = channelId ?: message.attributes.audienceInfo?.audienceId ?: "main-topic"
    }

    /**
     * Null whenever group notifications are supported (N and up), so the system header stands in
     * for the app title. Below N the fixed string is shown instead.
     */
    private val contentTitle: String? get() = if (SUPPORT_GROUP_NOTIFICATIONS) null else "Sample Station"

    /**
     * The builder made here only reaches notifyGroup and notifySingle. The O path creates its own
     * builders, so the sound and vibration set by applySoundOptions apply only before O.
     */
    fun notify(context: Context, managerCompat: NotificationManagerCompat, manager: NotificationManager) {
        Timber.i("Creating notification with title=%s and unread = %s", title, unreadTitles)
        var builder = NotificationCompat.Builder(context, channelId)
            .setContentTitle(contentTitle)
            .setContentText(title)
            .setTicker(title)
            .setAutoCancel(true)
            .setColor(ContextCompat.getColor(context, R.color.color_tint))
        builder = applySoundOptions(builder, context)

        if (SDK_INT >= O) {
            notifyChannel(context, manager)
        } else if (SUPPORT_GROUP_NOTIFICATIONS) {
            notifyGroup(context, managerCompat, builder)
        } else {
            notifySingle(context, managerCompat, builder)
        }
    }

    @RequiresApi(api = O)
    private fun notifyChannel(context: Context, manager: NotificationManager) {
        // The channel comes from resources and depends on type: weather pushes get their own
        // channel, and every other type shares the alert channel.
        val channelId = if (pushType == PushType.WEATHER) {
            context.getString(R.string.wx_notification_channel_id)
        } else {
            context.getString(R.string.alert_notification_channel_id)
        }

        // Create a big text style for this notification
        val style = createBigTextStyle()

        // Sort so that newest notification is displayed first
        val timestamp = MobileLocalNews.getClock().instant().toEpochMilli()
        // Subtracting from Long.MAX_VALUE makes newer pushes produce smaller keys. For example,
        // times 1000 and 2000 give 9223372036854774807 and 9223372036854773807, so the later push
        // sorts first. Every realistic timestamp leaves a 19-digit result, so string order matches
        // numeric order.
        val sortOrder = java.lang.Long.toString(java.lang.Long.MAX_VALUE - timestamp)

        // Both request codes derive from the same uuid hash. The content and delete PendingIntents
        // of this message therefore get distinct but message-specific codes.
        val pushId = NotificationIds.MLN_PUSH_NOTIFICATION.getId(message.uuid.hashCode())
        val deleteId = NotificationIds.MLN_DELETE_NOTIFICATION.getId(message.uuid.hashCode())

        var builder = NotificationCompat.Builder(context, channelId)
            .setStyle(style)
            .setOnlyAlertOnce(true)
            .setContentTitle(contentTitle)
            .setContentText(title)
            .setTicker(title)
            .setAutoCancel(true)
            .setSmallIcon(pushType.icon)
            .setColor(ContextCompat.getColor(context, R.color.color_tint))
            .setWhen(timestamp)
            .setSortKey(sortOrder)
            .setGroup(pushType.name)
            .setGroupSummary(false)
            .setContentIntent(createUriIntent(context, pushId, contentUri, crossSubscription?.crossSubscribeId, clickAction))
            .setDeleteIntent(createRemoveIntent(context, deleteId, title))

        builder = setLargeIcon(builder, imageUrl)
        // The title becomes the cross-subscription name if there is one, else the audience name.
        // With neither, the builder is left unchanged and contentTitle stays in effect.
        builder = message.attributes
            .crossSubscription
            ?.crossSubscribeName
            ?.let { builder.setContentTitle(it) }
            ?: message.attributes
                .audienceInfo
                ?.audienceName
                ?.let { builder.setContentTitle(it) }
                ?: builder


        // Keep quiet notifications from alerting on their own
        if (!isNoisy) {
            // The child then defers alerting to its group summary, which itself alerts only
            // through children, so a quiet push makes no sound.
            builder.setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY)
        }

        // build() produces the child now; the summary below uses a separate builder.
        val notification = builder.build()

        // Make summary notification for this channel. All children will appear stacked below this notification.
        val channelHash = pushType.name.hashCode()
        // Keyed on the type name only, so every push of one type shares a single summary, and each
        // post replaces it under the same id.
        val summaryId = NotificationIds.GROUP_STACK_NOTIFICATION.getId(channelHash)
        val summaryDeleteId = NotificationIds.GROUP_STACK_DELETE_NOTIFICATION.getId(channelHash)

        val summary = NotificationCompat.Builder(context, channelId)
            .setStyle(style)
            .setSmallIcon(pushType.stackIcon)
            .setColor(ContextCompat.getColor(context, R.color.color_tint))
            .setWhen(timestamp)
            .setSortKey(sortOrder)
            .setGroup(pushType.name)
            .setGroupSummary(true)
            .setAutoCancel(true)
            // The summary stays silent; sound and vibration come from the children
            .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
            .setContentIntent(createUriIntent(context, summaryId, MlnJumpUri(SubcategoryType.PUSH), null, null))
            .setDeleteIntent(createRemoveIntent(context, summaryDeleteId, title))
            .build()

        // The summary is posted before the child, both under the group key pushType.name, so the
        // child lands in an existing stack.
        manager.notify(summaryId, summary)
        manager.notify(pushId, notification)
    }

    private fun notifyGroup(
        context: Context,
        manager: NotificationManagerCompat,
        builder: NotificationCompat.Builder
    ) {
        // Create a big text style for this notification
        val style = createBigTextStyle()

        // Sort so that newest notification is displayed first
        val timestamp = MobileLocalNews.getClock().instant().toEpochMilli()
        // Same descending-time sort key as in notifyChannel.
        val sortOrder = java.lang.Long.toString(java.lang.Long.MAX_VALUE - timestamp)

        val pushId = NotificationIds.MLN_PUSH_NOTIFICATION.getId(message.uuid.hashCode())
        val deleteId = NotificationIds.MLN_DELETE_NOTIFICATION.getId(message.uuid.hashCode())

        builder.setStyle(style)
            .setOnlyAlertOnce(true)
            .setSmallIcon(pushType.icon)
            .setWhen(timestamp)
            .setSortKey(sortOrder)
            .setGroupSummary(false)
            .setGroup(pushType.name)
            .setContentIntent(createUriIntent(context, pushId, contentUri, crossSubscription?.crossSubscribeId, clickAction))
            .setDeleteIntent(createRemoveIntent(context, deleteId, title))
            .setColor(ContextCompat.getColor(context, R.color.color_tint))

        // The return value is not needed because setLargeIcon mutates the builder passed in.
        setLargeIcon(builder, imageUrl)

        // Set a name if available
        (message.attributes.crossSubscription?.crossSubscribeName
            ?: message.attributes.audienceInfo?.audienceName)
            ?.takeUnless(CharSequence::isEmpty)
            ?.let(builder::setContentTitle)


        // The child is built before the builder is mutated into the summary. The Notification
        // built here keeps its own sound, vibration and icon.
        val notification = builder.build()

        // Make summary notification for this channel. All children will appear stacked below this notification.
        val channelHash = (message.attributes.appId + "." + pushType.name + ".SUMMARY").hashCode()
        val summaryId = NotificationIds.GROUP_STACK_NOTIFICATION.getId(channelHash)
        val summaryDeleteId = NotificationIds.GROUP_STACK_DELETE_NOTIFICATION.getId(channelHash)

        // Reuses the child's builder, so the summary inherits title, text, style, large icon and
        // color. Sound and vibration are cleared so the stack does not alert a second time.
        val summary = builder.setSmallIcon(pushType.stackIcon)
            .setSound(null)
            .setVibrate(null)
            .setGroupSummary(true)
            .setContentIntent(createUriIntent(context, summaryId, MlnJumpUri(SubcategoryType.PUSH), null, null))
            .setDeleteIntent(createRemoveIntent(context, summaryDeleteId, title))
            .build()

        // This id matches what clearSummary cancels, so the companion can remove this summary
        // later.
        manager.notify(pushType.notificationId, summary)
        manager.notify(pushId, notification)
    }

    private fun notifySingle(
        context: Context,
        manager: NotificationManagerCompat,
        builder: NotificationCompat.Builder
    ) {
        // Every push of one type shares this id, so a new message replaces the previous one of its
        // type.
        val id = pushType.notificationId
        val crossSubId = crossSubscription?.crossSubscribeId
        // Create a big text style for this notification
        val style = createBigTextStyle()

        builder.setStyle(style)
            .setSmallIcon(pushType.icon)

        setLargeIcon(builder, imageUrl)

        if (isUpdate) {
            builder.setSound(null)
        }

        val contentIntent = createUriIntent(context, id, contentUri, crossSubId, clickAction)
        // The delete request code depends only on the type's ordinal, and no title is passed to
        // the clear intent.
        val deleteIntent = createRemoveIntent(context, NotificationIds.MLN_DELETE_NOTIFICATION.getId(pushType.ordinal))

        val notification = builder.setContentIntent(contentIntent)
            .setDeleteIntent(deleteIntent)
            .build()

        manager.notify(id, notification)
    }

    /**
     * Mutates and returns the same builder. Flags that are false leave any default sound or
     * vibration untouched.
     */
    private fun applySoundOptions(
        builder: NotificationCompat.Builder,
        context: Context
    ): NotificationCompat.Builder {
        if (isNoisy) {
            val sound = if (BuildConfig.HAS_CUSTOM_PUSH_SOUND) {
                // Builds an android.resource URI from the package name and the raw resource id.
                Uri.parse(String.format("android.resource://%s/%s", context.packageName, R.raw.custom_push))
            } else {
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            }
            builder.setSound(sound)
        }

        if (isVibrating) {
            // Pattern in milliseconds: no delay, 500 on, 200 off, 500 on.
            builder.setVibrate(longArrayOf(0, 500, 200, 500))
        }

        return builder
    }

    /**
     * A null URL or a failed download leaves the builder without a large icon rather than failing
     * the notification.
     */
    private fun setLargeIcon(builder: NotificationCompat.Builder, url: String?): NotificationCompat.Builder {
        if (url != null) {
            val bitmap = resolveImage(url, true)
            if (bitmap != null) {
                builder.setLargeIcon(bitmap)
            }
        }
        return builder
    }

    private fun inboxStyle(builder: NotificationCompat.Builder, context: Context, titles: List<String>): NotificationCompat.Builder {
        val resId = when (pushType) {
            PushType.WEATHER -> R.plurals.push_notification_weather_title
            PushType.NEWS -> R.plurals.push_notification_news_title
            PushType.OTHER -> R.plurals.push_notification_other_title
        }

        // The current push is counted along with the unread titles. Two earlier titles give a
        // quantity of 3, which selects the plural form and fills its number.
        val totalSize = titles.size + 1
        val summary = context.resources.getQuantityString(resId, totalSize, totalSize)
        val style = NotificationCompat
            .InboxStyle()
            .setSummaryText(summary)
            .addLine(title)

        for (s in titles) {
            style.addLine(s)
        }

        style.addLine(context.getString(R.string.inbox_notification_action_line))

        builder.setContentText(summary)
            .setStyle(style)

        return builder
    }

    /**
     * Loads the full image without the icon transform. It returns null when there is no URL or the
     * load fails.
     */
    private fun createBigPictureStyle(imageUrl: String?): NotificationCompat.BigPictureStyle? {
        return if (imageUrl != null) {
            resolveImage(imageUrl, false)?.let {
                NotificationCompat.BigPictureStyle()
                    .setBigContentTitle(contentTitle)
                    .setSummaryText(title)
                    .bigLargeIcon(null as Bitmap?)
                    .bigPicture(it)
            }

        } else {
            null
        }
    }

    private fun createBigTextStyle(): NotificationCompat.BigTextStyle {
        return NotificationCompat.BigTextStyle().setBigContentTitle(contentTitle).bigText(title)
    }

    /**
     * Picasso's get() loads synchronously and throws on the main thread. Any exception is logged
     * and turned into a null result, so callers must handle a missing bitmap.
     */
    private fun resolveImage(url: String, iconify: Boolean): Bitmap? {
        Timber.d("Resolving image on thread " + Thread.currentThread().name)
        var bitmap: Bitmap? = null
        try {
            val creator = Picasso.get().load(url)

            if (iconify) {
                // Icons are center-cropped to 192×192 in ARGB_8888, which keeps an alpha channel,
                // before the rounded-square transform is applied.
                creator.config(Bitmap.Config.ARGB_8888)
                    .centerCrop()
                    .resize(192, 192)
                    .transform(roundedSquareTransform)
            }

            bitmap = creator.get()
        } catch (ex: Exception) {
            Timber.e(ex, "Failed to get remote image %s", url)
        }

        return bitmap
    }

    /**
     * requestCode keeps PendingIntents for different notifications apart. Without a URI, the
     * intent carries only the group-push flag and the resume setting.
     */
    private fun createUriIntent(context: Context, requestCode: Int, uri: MlnUri?, crossSubId: String?, clickAction: ClickAction?): PendingIntent {
        val builder = RouterActivity.IntentBuilder(MobileLocalNews.getClock().instant())

        if (uri != null) {
            builder.setUri(uri, title, pushAudience, pushType, crossSubId, clickAction)
            builder.setPushId(uri, MobileLocalNews.getClock().instant().toEpochMilli())
            builder.resetAppId(BuildConfig.TEST_MODE)
        }

        // True only for MlnJumpUri, which is what the summaries pass to open the push subcategory.
        builder.setOpenFromGroupPush(uri is MlnJumpUri)

        if (crossSubId != null) {
            builder.resumeApp(false)
        }

        // From S on, the intent is immutable. Before S, any pending intent with the same request
        // code is cancelled and replaced.
        val flags = when {
            SDK_INT >= S -> PendingIntent.FLAG_IMMUTABLE
            SDK_INT >= S -> PendingIntent.FLAG_UPDATE_CURRENT
            else -> PendingIntent.FLAG_CANCEL_CURRENT
        }

        return PendingIntent.getActivity(context, requestCode, builder.createIntent(context), flags)
    }

    private fun createRemoveIntent(context: Context, requestCode: Int, title: String? = null): PendingIntent {
        val flags = when {
            SDK_INT >= S -> PendingIntent.FLAG_IMMUTABLE
            SDK_INT >= S -> PendingIntent.FLAG_UPDATE_CURRENT
            else -> PendingIntent.FLAG_CANCEL_CURRENT
        }
        // Dismissing the notification sends a broadcast built by MLNReceiver with the push type
        // and the optional title.
        return PendingIntent.getBroadcast(context, requestCode, MLNReceiver.clearPushIntent(context, pushType, title), flags)
    }

    companion object {
        /**
         * Evaluated once from the running API level. It controls contentTitle, the pre-O path
         * choice and clearSummary.
         */
        private val SUPPORT_GROUP_NOTIFICATIONS = SDK_INT >= N


        @JvmStatic
        fun clearSummary(context: Context, pushType: PushType) {
            if (SUPPORT_GROUP_NOTIFICATIONS) {
                val managerCompat = NotificationManagerCompat.from(context)
                managerCompat.cancel(pushType.notificationId)
            }
        }
    }
}
