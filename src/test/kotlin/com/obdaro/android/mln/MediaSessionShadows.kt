/*
 * Robolectric shadows that link MediaSession, MediaController and TransportControls through three
 * static maps in ShadowPublishingMediaSession's companion. A session registers itself for commands
 * when it sets a callback. It records its metadata and pushes it to every controller holding its
 * token. On release it drops its entries and tells those controllers it was destroyed. A
 * controller adds itself when constructed and receives any metadata already published. A transport
 * command finds the session by token and calls the session's dispatch method for that command.
 * Because the maps are static, clear runs as the @Resetter between tests.
 */
package com.obdaro.android.mln

import android.content.Context
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.os.Handler
import android.os.Process
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.annotation.Resetter
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowMediaController
import org.robolectric.shadows.ShadowMediaSession
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/*
 * The device's part: the system's media session service hands what a session publishes (its metadata,
 * its release) on to the controllers of its token, and a controller's commands (play, pause, skip,
 * stop, seek) on to the session's callback. Robolectric's sessions reach no such service and its
 * controllers only hold what a test sets.
 */

@Implements(MediaSession::class)
class ShadowPublishingMediaSession : ShadowMediaSession() {
    /**
     * Robolectric injects the real MediaSession that this shadow belongs to.
     */
    @RealObject private lateinit var session: MediaSession

    @Implementation
    protected fun setMetadata(metadata: MediaMetadata?) {
        // The framework's own setMetadata runs first, so the session's state already matches what
        // the controllers are told next.
        Shadow.directlyOn<Any?, MediaSession>(session, MediaSession::class.java, "setMetadata", ClassParameter.from(MediaMetadata::class.java, metadata))
        // Kept per token so that a controller constructed later still gets the last metadata; see
        // ShadowSessionController.
        published[session.sessionToken] = metadata
        // Only controllers built for this session's token are notified. With none registered,
        // nothing happens.
        controllers.filter { it.sessionToken == session.sessionToken }.forEach { shadowOf(it).executeOnMetadataChanged(metadata) }
    }

    @Implementation
    protected fun setCallback(callback: MediaSession.Callback?, handler: Handler?) {
        Shadow.directlyOn<Any?, MediaSession>(session, MediaSession::class.java, "setCallback",
            ClassParameter.from(MediaSession.Callback::class.java, callback), ClassParameter.from(Handler::class.java, handler))
        // A session can take commands only after setCallback has run. Before that, dispatch finds
        // no entry and drops the command. A null callback still registers the session.
        sessions[session.sessionToken] = session
    }

    @Implementation
    protected fun release() {
        Shadow.directlyOn<Any?, MediaSession>(session, MediaSession::class.java, "release")
        // Both entries are removed before the controllers are notified. A command sent from
        // onSessionDestroyed therefore finds no session and is dropped.
        published.remove(session.sessionToken)
        sessions.remove(session.sessionToken)
        controllers.filter { it.sessionToken == session.sessionToken }.forEach { shadowOf(it).executeOnSessionDestroyed() }
    }

    companion object {
        internal val published = HashMap<MediaSession.Token, MediaMetadata?>()
        internal val controllers = ArrayList<MediaController>()
        internal val sessions = HashMap<MediaSession.Token, MediaSession>()

        /**
         * Runs between tests. It also resets the base shadow's state, so controllers and sessions
         * from an earlier test are never reached.
         */
        @JvmStatic @Resetter
        fun clear() {
            ShadowMediaSession.reset()
            published.clear()
            controllers.clear()
            sessions.clear()
        }
    }
}

@Implements(MediaController::class)
class ShadowSessionController : ShadowMediaController() {
    @RealObject private lateinit var controller: MediaController

    @Implementation
    override fun __constructor__(context: Context, token: MediaSession.Token) {
        // The base constructor runs first so the controller holds its token before it is
        // registered.
        super.__constructor__(context, token)
        ShadowPublishingMediaSession.controllers += controller
        // Sets the metadata already published for this token, or null when the session has
        // published none.
        setMetadata(ShadowPublishingMediaSession.published[token])
    }
}

@Implements(MediaController.TransportControls::class)
class ShadowSessionCommands {
    @RealObject private lateinit var controls: MediaController.TransportControls

    /** Hands a command to the controller's session as the system does: on the session's callback handler, from this app. */
    private fun dispatch(name: String, vararg args: ClassParameter<*>) {
        // The controls are an inner class, and this$0 holds the MediaController that owns them.
        // Its token leads to the session.
        val controller = ReflectionHelpers.getField<MediaController>(controls, "this\$0")
        // With no session registered for the token, the command is silently ignored.
        val session = ShadowPublishingMediaSession.sessions[controller.sessionToken] ?: return
        // The caller is reported as this app's package, pid and uid.
        val caller = MediaSessionManager.RemoteUserInfo(RuntimeEnvironment.getApplication().packageName, Process.myPid(), Process.myUid())
        // Each session dispatch method takes the caller info first and then the command's own
        // arguments.
        ReflectionHelpers.callInstanceMethod<Any>(session, name, ClassParameter.from(MediaSessionManager.RemoteUserInfo::class.java, caller), *args)
    }

    @Implementation protected fun play() = dispatch("dispatchPlay")
    @Implementation protected fun pause() = dispatch("dispatchPause")
    @Implementation protected fun stop() = dispatch("dispatchStop")
    @Implementation protected fun skipToNext() = dispatch("dispatchNext")
    @Implementation protected fun skipToPrevious() = dispatch("dispatchPrevious")
    /**
     * The position is passed as a primitive long so that reflection matches
     * dispatchSeekTo(RemoteUserInfo, long).
     */
    @Implementation protected fun seekTo(position: Long) = dispatch("dispatchSeekTo", ClassParameter.from(Long::class.javaPrimitiveType, position))
}
