/*
 * Runs audio playback as an Android service that clients drive either with start intents carrying
 * action strings or by binding to get a media session token. The companion builds and sends those
 * intents. onStartCommand first lets MediaButtonReceiver consume media-button intents, then sends
 * other actions to a SimpleMediaSession built in onCreate around an ExoAudioPlayer wrapped in an
 * AudioFocusPlayer. Focus callbacks acquire the WiFi lock and noisy listener on gain and release
 * them on loss, while AudioNotification callbacks move the service in and out of the foreground.
 * The service stops itself when unbound with no notification showing, or when the notification is
 * removed while no client is bound.
 */
package com.obdaro.android.mln.audio

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.media.AudioManager
import android.net.wifi.WifiManager
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.support.v4.media.session.MediaSessionCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.media.session.MediaButtonReceiver
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.AudioEnabledActivity
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.audio.data.PlayableAudioEntry
import com.obdaro.android.mln.audio.notification.AudioNotification
import com.obdaro.android.mln.audio.players.AudioFocusPlayer
import com.obdaro.android.mln.audio.players.ExoAudioPlayer
import com.obdaro.android.mln.audio.players.PlaylistResolver
import com.obdaro.android.mln.content.navigation.NotificationIds
import com.obdaro.android.mln.web.signals.OpenAudio
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.uri.MlnUri
import com.google.common.collect.ImmutableList
import rx.lang.kotlin.filterNotNull
import timber.log.Timber
import kotlin.properties.Delegates

class AudioService : Service(), AudioNotification.Listener, AudioFocusPlayer.OnFocusChangeListener {
    /**
     * Static entry points. Each control helper starts the service with an action string, so
     * Android creates the service if it is not running before onStartCommand dispatches the
     * action.
     */
    companion object Control {
        private const val TAG = "AudioService"

        /**
         * Every value is prefixed with TAG. onStartCommand matches incoming actions against these
         * same constants, so a sender and the switch must use the same constant.
         */
        private val WIFI_LOCK_NAME = "$TAG.WIFI_LOCK_NAME"
        private val ACTION_SKIP_PREVIOUS = "$TAG.ACTION_SKIP_PREVIOUS"
        private val ACTION_SKIP_NEXT = "$TAG.ACTION_SKIP_NEXT"
        private val ACTION_PLAY = "$TAG.ACTION_PLAY"
        private val ACTION_PAUSE = "$TAG.ACTION_PAUSE"
        private val ACTION_PAUSE_PLAY = "$TAG.ACTION_PLAY_PAUSE"
        private val ACTION_STOP = "$TAG.ACTION_STOP"
        private val ACTION_NEW_PLAYLIST = "$TAG.ACTION_NEW_PLAYLIST"
        private val EXTRA_PLAYLIST = "$TAG.EXTRA_PLAYLIST"
        private val EXTRA_START_INDEX = "$TAG.EXTRA_START_INDEX"

        @JvmStatic
        fun bind(context: Context, serviceConnection: ServiceConnection) {
            // The flags are 0, so BIND_AUTO_CREATE is absent and binding does not create the
            // service by itself. The connection is delivered only once the service exists because
            // something started it.
            context.bindService(Intent(context, AudioService::class.java), serviceConnection, 0)
        }

        @JvmStatic
        fun startAudio(context: Context, uri: MlnUri) {
            // Returns silently when the uri has no article filter. The lookup below also gives up
            // quietly if no category or subcategory matches.
            uri.articleFilter ?: return
            var category: Category? = null
            val categories = MobileLocalNews.getContentRetriever().categories
            for (c in categories) {
                val filter = uri.categoryFilter
                // A null filter or a null result from call counts as no match, so only an explicit
                // true selects the first matching category.
                if (filter?.call(c) == true) {
                    category = c
                    break
                }
            }
            category ?: return
            var subCat: Subcategory? = null
            val subcategories = category.subcategories
            for (s in subcategories) {
                val filter = uri.subcategoryFilter
                if (filter?.call(s) == true) {
                    subCat = s
                    break
                }
            }

            subCat ?: return

            val subcategory = subCat

            val articles = MobileLocalNews.getContentRetriever().getContent(subcategory)

            // filterNotNull drops null emissions, and toList gathers the rest into one list that
            // arrives asynchronously in the subscribe callback. An empty list does nothing.
            articles.filterNotNull().toList().subscribe({ articleList ->
                if (!articleList.isEmpty()) {
                    val article = articleList
                            .withIndex()
                            .firstOrNull { uri.articleFilter!!.call(it.value) == true }
                            ?: run {
                                Timber.e("Unable to find article in list of articles")
                                // Leaves only the subscribe lambda, so no playback command is sent
                                // when the article is not in the list.
                                return@subscribe
                            }
                    val playbackCommandOptional = OpenAudio(0).getIntent(context, subcategory, article.value, ImmutableList.copyOf(articleList))
                    val playbackCommand = playbackCommandOptional.get()
                    // Playback starts only when the context is an AudioEnabledActivity. For any
                    // other context the safe call yields null and only an error is logged. A null
                    // ComponentName from startService is logged the same way.
                    val activity = context as? AudioEnabledActivity
                    if (activity?.startService(playbackCommand) == null) {
                        Timber.e("attempted to start audio from:${context.javaClass.simpleName}")
                    }
                }
            }) { throwable -> Timber.e(throwable, "Error attempting to get playlist for audio") }


        }

        @JvmStatic
        fun newPlaylistIntent(context: Context, entries: List<PlayableAudioEntry>, startIndex: Int): Intent {
            val intent = Intent(context, AudioService::class.java)
            intent.action = ACTION_NEW_PLAYLIST
            intent.putExtra(EXTRA_PLAYLIST, ArrayList(entries))
            intent.putExtra(EXTRA_START_INDEX, startIndex)
            return intent
        }

        @JvmStatic
        fun stopService(context: Context) {
            context.stopService(Intent(context, AudioService::class.java))
        }

        @JvmStatic
        fun skipToNext(context: Context) = sendAction(context, ACTION_SKIP_NEXT)

        @JvmStatic
        fun skipToPrevious(context: Context) = sendAction(context, ACTION_SKIP_PREVIOUS)

        @JvmStatic
        fun play(context: Context) = sendAction(context, ACTION_PLAY)

        @JvmStatic
        fun pause(context: Context) = sendAction(context, ACTION_PAUSE)

        @JvmStatic
        fun pausePlay(context: Context) = sendAction(context, ACTION_PAUSE_PLAY)

        @JvmStatic
        fun stop(context: Context) = sendAction(context, ACTION_STOP)

        private fun sendAction(context: Context, action: String) {
            val intent = Intent(context, AudioService::class.java)
            intent.action = action
            context.startService(intent)
        }
    }

    /**
     * Hands the media session token to clients in the same process; Connection.onServiceConnected
     * casts the binder back to this type.
     */
    class TokenBinder(val mediaSessionToken: MediaSessionCompat.Token) : Binder()

    /**
     * Binds as soon as it is constructed. The token stays null until the service connects and
     * returns to null after a disconnect or release.
     */
    class Connection(context: Context) : ServiceConnection {
        var token: MediaSessionCompat.Token? = null
            private set

        var isBound: Boolean = true
            private set

        init {
            Timber.d("Requesting bind to audio service for context $context")
            Control.bind(context, this)
        }

        /**
         * Assigning a callback invokes it at once with the current token, so a listener set after
         * the connection arrived still receives it. Assigning null invokes nothing.
         */
        var onToken by Delegates.observable<((MediaSessionCompat.Token?) -> Unit)?>(null) { _, _, newValue -> newValue?.invoke(token) }

        /**
         * Clears the token and callback before unbinding so no callback fires afterwards. A
         * failing unbindService, for example on a connection that is not bound, is logged instead
         * of thrown.
         */
        fun release(context: Context) {
            if (!isBound) {
                Timber.w("Detected an attempt to release an already unbound Connection")
            }
            token = null
            onToken = null
            try {
                context.unbindService(this)
            } catch (throwable: Throwable) {
                Timber.w(throwable, "Unable to unbind service due to %s", throwable.message)
            }

        }

        override fun onServiceDisconnected(name: ComponentName?) {
            Timber.d("Service is now disconnected")
            token = null
            onToken?.invoke(token)
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // A binder that is not a TokenBinder yields a null token, which listeners receive just
            // like a disconnect.
            token = (service as? TokenBinder)?.mediaSessionToken
            Timber.d("Service is connected with token $token")
            onToken?.invoke(token)
        }
    }

    private val noisyListener = NoisyListener()

    private lateinit var notification: AudioNotification
    private lateinit var notificationManager: NotificationManagerCompat


    private lateinit var audioManager: AudioManager
    private lateinit var mediaSession: SimpleMediaSession
    private lateinit var wifiLock: WifiManager.WifiLock

    /**
     * True between onBind or onRebind and onUnbind. onRemoveNotification reads it to decide
     * whether dismissing the notification should stop the service.
     */
    private var isServiceBound = false

    private val mediaSessionToken: MediaSessionCompat.Token
        get() = mediaSession.mediaSession.sessionToken

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // Returns a key event only when the intent is a media-button intent. In that case the
        // session has already handled it and the action switch below is skipped.
        val event = MediaButtonReceiver.handleIntent(mediaSession.mediaSession, intent)
        if (event != null) {
            Timber.d("Handling media button event with keycode %s", event)
        } else {
            Timber.d("onStartCommand[isServiceBound = %s] - action is %s", isServiceBound, intent?.action)
            when (intent?.action) {
                ACTION_SKIP_PREVIOUS -> mediaSession.skip(false)
                ACTION_SKIP_NEXT -> mediaSession.skip(true)
                ACTION_PLAY -> mediaSession.play()
                ACTION_PAUSE -> mediaSession.pause()
                ACTION_PAUSE_PLAY -> mediaSession.playPause()
                ACTION_STOP -> mediaSession.stop()
                // The non-null assertion holds because a matched action means the intent itself
                // was not null.
                ACTION_NEW_PLAYLIST -> startPlaylist(
                        intent!!.getParcelableArrayListExtra(EXTRA_PLAYLIST),
                        intent.getIntExtra(EXTRA_START_INDEX, 0)
                )
                else -> Timber.w("Ignoring unknown intent action ${intent?.action}")
            }
        }

        // The service is not recreated after the system kills it; playback resumes only through a
        // new start intent.
        return Service.START_NOT_STICKY
    }

    override fun onCreate() {
        super.onCreate()
        audioManager = applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val resolver = PlaylistResolver.Impl(MobileLocalNews.getNetworkService())
        // The focus player wraps the ExoAudioPlayer and reports focus changes back to this
        // service, which drives onFocusChanged and onFocusLost.
        mediaSession = SimpleMediaSession(
                this,
                ExoAudioPlayer(this, resolver)
                        .let { audioPlayer ->
                            AudioFocusPlayer(audioManager, audioPlayer, this)
                        }
        )
        notificationManager = NotificationManagerCompat.from(this)
        // From Android O a notification channel must exist before the notification is posted. It
        // is created with sound and vibration turned off, and both branches then build the same
        // AudioNotification.
        notification = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            with(getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager) {
                val channel = NotificationChannel(getString(R.string.audio_notification_channel_id), getString(R.string.audio_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT)
                channel.setSound(null, null)
                channel.enableVibration(false)
                createNotificationChannel(channel)
            }
            // Uses the app theme tint when one is available, otherwise the color_tint resource.
            AudioNotification(this, mediaSessionToken, MobileLocalNews.getAppThemeTinter()?.color ?: ContextCompat.getColor(this, R.color.color_tint), this)
        } else {
            AudioNotification(this, mediaSessionToken, MobileLocalNews.getAppThemeTinter()?.color ?: ContextCompat.getColor(this, R.color.color_tint), this)
        }
        wifiLock = (applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).createWifiLock(WIFI_LOCK_NAME)
        Timber.i("AudioService created")
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.i("Removing any remaining notifications due to the destroy")

        // Cleans up whatever focus handling may have left held or registered, then releases the
        // session and notification.
        if (wifiLock.isHeld) {
            Timber.w("WifiLock was held at service onDestroy (possible leak?)")
            wifiLock.release()
        }

        if (noisyListener.isRegistered) {
            noisyListener.unregister(this)
        }

        mediaSession.release()

        notification.release()

        // stopForeground(true) removes a foreground notification, and cancel also removes one
        // posted through notify after the service left the foreground.
        stopForeground(true)
        notificationManager.cancel(NotificationIds.AUDIO_NOTIFICATION.getId())

        Timber.i("Audio service is now destroyed")
    }

    override fun onBind(intent: Intent?): IBinder {
        Timber.d("AudioService.onBind(%s)", intent)
        isServiceBound = true
        // Each bind returns a new binder around the same session token.
        return TokenBinder(mediaSessionToken)
    }

    /**
     * Returning true means a later bind goes through onRebind, which sets isServiceBound back to
     * true. If the notification is still showing, the service
     * keeps running for it. Otherwise nothing else keeps it alive.
     */
    override fun onUnbind(intent: Intent?): Boolean {
        isServiceBound = false
        if (notification.isShowing) {
            Timber.d("Unbinding client but notification is still showing")
        } else {
            Timber.i("Unbinding client with no notification showing, will stop service")
            stopSelf()
        }
        return true
    }

    override fun onRebind(intent: Intent?) {
        Timber.d("AudioService.onRebind(%s)", intent)
        isServiceBound = true
    }

    /**
     * On leaving the foreground, stopForeground(false) keeps the notification, and notify posts it
     * again as an ordinary notification so it stays visible.
     */
    override fun onForegroundChanged(notification: Notification, foreground: Boolean) {
        if (foreground) {
            Timber.d("Starting foreground notification")
            startForeground(NotificationIds.AUDIO_NOTIFICATION.getId(), notification)
        } else {
            Timber.d("Stopping foreground notification")
            stopForeground(false)
            notificationManager.notify(NotificationIds.AUDIO_NOTIFICATION.getId(), notification)
        }
    }

    /**
     * Reposts under the same id, replacing the notification that is showing.
     */
    override fun onUpdateNotification(notification: Notification) = notificationManager.notify(NotificationIds.AUDIO_NOTIFICATION.getId(), notification)

    /**
     * Removes the notification through the foreground API or through cancel, depending on how it
     * was posted. With no bound client nothing else keeps the service alive, so it stops.
     */
    override fun onRemoveNotification(stopForeground: Boolean) {
        Timber.d("Removing notification")
        if (stopForeground) {
            stopForeground(true)
        } else {
            notificationManager.cancel(NotificationIds.AUDIO_NOTIFICATION.getId())
        }

        if (!isServiceBound) {
            Timber.i("Stopping service because notification was dismissed while no clients were bound")
            stopSelf()
        }
    }

    /**
     * Every gain acquires the WiFi lock and registers the noisy listener, and every loss releases
     * and unregisters them. Both calls therefore depend on gain and loss arriving in alternation.
     */
    override fun onFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            Timber.d("Acquiring WiFi lock because audio focus is gained")

            wifiLock.acquire()
            noisyListener.register(this)
        } else {
            Timber.d("Releasing WiFi lock because audio focus is no longer held")

            wifiLock.release()
            noisyListener.unregister(this)
        }
    }

    /**
     * Treats a focus loss reported during playback as a full stop rather than a pause.
     */
    override fun onFocusLost() {
        Timber.d("Stopping media session because audio focus was lost while playing")
        mediaSession.stop()
    }

    /**
     * A null entry list becomes empty and a null index becomes 0; an intent without
     * EXTRA_START_INDEX already reads as 0 through getIntExtra. The notification is shown only
     * when it is not already visible, so a second playlist reuses the one on screen.
     */
    private fun startPlaylist(entries: List<PlayableAudioEntry>?, index: Int?) {
        mediaSession.load(entries.orEmpty(), index ?: 0)
        mediaSession.play()
        if (!notification.isShowing) {
            notification.show()
        }
    }
}
