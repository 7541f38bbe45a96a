/*
 * Drives the audio service's media notification. The presenter pushes session state into this
 * object's fields through the View callbacks, and each updateNotification or setForeground
 * rebuilds the whole notification from those fields and hands it to the Listener. Button taps come
 * back as broadcasts; the receiver passes them to onAction, which forwards them to the presenter
 * or stops the service. show must be called first, since it attaches the presenter. release
 * detaches it, cancels the icon load and disconnects the receiver.
 */
package com.obdaro.android.mln.audio.notification

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.v4.media.session.MediaSessionCompat
import androidx.annotation.ColorInt
import androidx.core.app.NotificationCompat
import com.obdaro.android.mln.R
import com.obdaro.android.mln.audio.AudioService
import com.obdaro.android.mln.audio.MediaSessionInteractor
import com.obdaro.android.mln.content.navigation.MlnUriIntents
import com.obdaro.android.mln.content.navigation.NotificationIds
import com.obdaro.mlndata.content.uri.MlnUri
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

/**
 * The media notification of the [AudioService]: a MediaStyle notification kept in step with the
 * media session by an [AudioNotificationPresenter]. Its buttons broadcast actions that an
 * [AudioNotificationReceiver] (registered only while the notification shows) turns into session
 * commands; posting, foregrounding and removing are left to the [Listener] (the service).
 */
class AudioNotification(
    private val service: Context,
    token: MediaSessionCompat.Token,
    @ColorInt private val color: Int,
    private val listener: Listener
) : AudioNotificationPresenter.View, AudioNotificationReceiver.Listener {

    interface Listener {
        fun onForegroundChanged(notification: Notification, foreground: Boolean)
        fun onUpdateNotification(notification: Notification)
        fun onRemoveNotification(stopForeground: Boolean)
    }

    /**
     * The presenter reads the session through this token. It is attached only when show is first
     * called.
     */
    private val presenter = AudioNotificationPresenter(MediaSessionInteractor.Impl(service, token))
    /**
     * Listens for exactly the five action names in ALL_ACTIONS.
     */
    private val receiver = AudioNotificationReceiver(this, ALL_ACTIONS)
    /**
     * Given to MediaStyle so the system links the notification to the session.
     */
    private val mediaToken = token

    /**
     * Keeps attach and detach paired. Repeated show calls only set showing again.
     */
    private var attached = false
    /**
     * Mirrors the receiver's registration, so connect and disconnect are never called twice in a
     * row.
     */
    private var receiverEnabled = false

    /** True from the moment the notification is posted until it is cleared. */
    var isShowing: Boolean = false
        private set

    /**
     * The presenter's latest values. build reads all of them, so a setter changes nothing visible
     * until the next updateNotification or setForeground.
     */
    private var hasPrevious = false
    private var hasNext = false
    private var isPlaying = false
    private var isLoading = false
    private var title: String? = null
    private var description: String? = null
    private var navUri: MlnUri? = null
    private var iconUrl: String? = null
    private var largeIcon: Bitmap? = null
    private var position: Long? = null
    /**
     * Wall-clock time when position was set; build uses it to place the chronometer.
     */
    private var positionSetAt: Long = 0L

    /** Held here because Picasso keeps targets only weakly. */
    private val iconTarget = object : Target {
        override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
            // Rebuilds at once with the new bitmap. If the notification is not posted yet, the
            // bitmap just waits for the first build.
            largeIcon = bitmap
            updateNotification()
        }

        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
            largeIcon = null
        }

        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
    }

    /**
     * Attaching lets the presenter start calling the View methods. showing = true asks it to post.
     */
    fun show() {
        if (!attached) {
            attached = true
            presenter.attach(this)
        }
        presenter.showing = true
    }

    fun release() {
        // Cancels first, so a bitmap landing after release cannot trigger another update.
        Picasso.get().cancelRequest(iconTarget)
        if (attached) {
            attached = false
            presenter.detach()
        }
        setReceiverEnabled(false)
    }

    /**
     * Names outside the five actions are ignored.
     */
    override fun onAction(name: String) {
        when (name) {
            ACTION_PREVIOUS -> presenter.previous()
            ACTION_PLAY_PAUSE -> presenter.playPause()
            ACTION_NEXT -> presenter.next()
            // Stopping or dismissing ends playback and takes the notification away.
            ACTION_STOP, ACTION_DELETE -> {
                AudioService.stop(service)
                presenter.showing = false
            }
        }
    }

    override fun setForeground(foreground: Boolean) {
        // Marks the notification as showing before posting, so later updateNotification calls go
        // through.
        isShowing = true
        listener.onForegroundChanged(build(), foreground)
    }

    override fun setMetadata(icon: String?, title: String?, description: String?, navUri: MlnUri?) {
        this.title = title
        this.description = description
        this.navUri = navUri
        // The icon is reloaded only when its url changes. The same url keeps the current bitmap. A
        // new url drops the old bitmap so it never shows beside the new title, and a null or empty
        // url leaves no large icon.
        if (icon != iconUrl) {
            iconUrl = icon
            largeIcon = null
            Picasso.get().cancelRequest(iconTarget)
            if (!icon.isNullOrEmpty()) {
                Picasso.get().load(icon).into(iconTarget)
            }
        }
    }

    /**
     * Stored only; the buttons change on the next build.
     */
    override fun setActions(hasPrevious: Boolean, hasNext: Boolean, isPlaying: Boolean) {
        this.hasPrevious = hasPrevious
        this.hasNext = hasNext
        this.isPlaying = isPlaying
    }

    override fun updateNotification() {
        if (isShowing) {
            listener.onUpdateNotification(build())
        }
    }

    override fun clearNotification(stopForeground: Boolean) {
        isShowing = false
        listener.onRemoveNotification(stopForeground)
    }

    override fun setLoading(isLoading: Boolean) {
        this.isLoading = isLoading
    }

    override fun setPosition(position: Long?) {
        this.position = position
        // Records when the position was taken so the chronometer can keep running from it.
        positionSetAt = System.currentTimeMillis()
    }

    override fun setReceiverEnabled(enable: Boolean) {
        // Repeated calls with the same value do nothing.
        if (enable == receiverEnabled) return
        receiverEnabled = enable
        if (enable) receiver.connect(service) else receiver.disconnect(service)
    }

    private fun build(): Notification {
        // setOnlyAlertOnce keeps the frequent rebuilds from sounding or vibrating again.
        val builder = NotificationCompat.Builder(service, service.getString(R.string.audio_notification_channel_id))
            .setSmallIcon(R.drawable.notification_icn)
            .setColor(color)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setOnlyAlertOnce(true)
            .setContentTitle(title)
            .setContentText(description)
            .setLargeIcon(largeIcon)
            .setContentIntent(contentIntent())
            .setDeleteIntent(actionIntent(ACTION_DELETE))

        // Holds the indices of the actions shown in the compact view. Each index is the action's
        // position among the actions added.
        val compact = mutableListOf<Int>()
        if (hasPrevious) {
            compact += 0
            builder.addAction(R.drawable.ic_skip_previous_white, "Previous", actionIntent(ACTION_PREVIOUS))
        }
        // The play/pause index equals the number of entries so far: 0 without previous, 1 with it.
        // With both neighbours the list is [0, 1, 2]; close at index 3 stays out of the compact
        // view.
        compact += compact.size
        if (isPlaying) {
            builder.addAction(R.drawable.ic_pause_white, "Pause", actionIntent(ACTION_PLAY_PAUSE))
        } else {
            builder.addAction(R.drawable.ic_play_white, "Play", actionIntent(ACTION_PLAY_PAUSE))
        }
        if (hasNext) {
            compact += compact.size
            builder.addAction(R.drawable.ic_skip_next_white, service.getString(R.string.next), actionIntent(ACTION_NEXT))
        }
        builder.addAction(R.drawable.ic_close_white, service.getString(R.string.close), actionIntent(ACTION_STOP))

        builder.setStyle(
            androidx.media.app.NotificationCompat.MediaStyle()
                .setMediaSession(mediaToken)
                .setShowActionsInCompactView(*compact.toIntArray())
                .setShowCancelButton(true)
                .setCancelButtonIntent(actionIntent(ACTION_STOP))
        )

        // Zero max with indeterminate true shows a spinner-style bar while loading.
        if (isLoading) {
            builder.setProgress(0, 0, true)
        }
        // A playing position shows as a running chronometer of the elapsed time.
        val pos = position
        // when is set back by the position so the chronometer shows the elapsed time. Example:
        // position 30000 ms set at T, so at T+5000 it reads 0:35. A null or negative position
        // hides the time.
        if (pos != null && pos >= 0) {
            builder.setShowWhen(true)
                .setUsesChronometer(true)
                .setWhen(positionSetAt - pos)
        } else {
            builder.setShowWhen(false).setUsesChronometer(false)
        }
        return builder.build()
    }

    private fun contentIntent(): PendingIntent {
        // Opens the screen for navUri. Started from the notification, outside any activity, so it
        // needs a new task.
        val intent = MlnUriIntents.forUri(service, navUri, false)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return PendingIntent.getActivity(service, NotificationIds.AUDIO_NOTIFICATION.getId(), intent, pendingFlags())
    }

    private fun actionIntent(action: String): PendingIntent {
        // Addressed to this app only, so the unexported receiver gets it.
        val intent = Intent(action).setPackage(service.packageName)
        // The action's index in ALL_ACTIONS is the request code, so each button has its own
        // PendingIntent; for example, ACTION_NEXT gets 2.
        return PendingIntent.getBroadcast(service, ALL_ACTIONS.indexOf(action), intent, pendingFlags())
    }

    /**
     * From M on, FLAG_IMMUTABLE is added. FLAG_UPDATE_CURRENT makes each rebuild refresh an
     * existing PendingIntent instead of creating another.
     */
    private fun pendingFlags(): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }

    companion object {
        private const val TAG = "AudioNotification"
        private const val ACTION_PREVIOUS = "$TAG.ACTION_PREVIOUS"
        private const val ACTION_PLAY_PAUSE = "$TAG.ACTION_PLAY_PAUSE"
        private const val ACTION_NEXT = "$TAG.ACTION_NEXT"
        private const val ACTION_STOP = "$TAG.ACTION_STOP"
        private const val ACTION_DELETE = "$TAG.ACTION_DELETE"
        /**
         * This order fixes the broadcast request codes and the receiver's filter.
         */
        private val ALL_ACTIONS = listOf(ACTION_PREVIOUS, ACTION_PLAY_PAUSE, ACTION_NEXT, ACTION_STOP, ACTION_DELETE)
    }
}
