package com.obdaro.android.mln

import android.content.Context
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSession
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.annotation.Resetter
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowMediaController
import org.robolectric.shadows.ShadowMediaSession
import org.robolectric.util.ReflectionHelpers.ClassParameter

/*
 * The device's part: the system's media session service hands what a session publishes (its metadata,
 * its release) on to the controllers of its token. Robolectric's sessions reach no such service and
 * its controllers only hold what a test sets.
 */

@Implements(MediaSession::class)
class ShadowPublishingMediaSession : ShadowMediaSession() {
    @RealObject private lateinit var session: MediaSession

    @Implementation
    protected fun setMetadata(metadata: MediaMetadata?) {
        Shadow.directlyOn<Any?, MediaSession>(session, MediaSession::class.java, "setMetadata", ClassParameter.from(MediaMetadata::class.java, metadata))
        published[session.sessionToken] = metadata
        controllers.filter { it.sessionToken == session.sessionToken }.forEach { shadowOf(it).executeOnMetadataChanged(metadata) }
    }

    @Implementation
    protected fun release() {
        Shadow.directlyOn<Any?, MediaSession>(session, MediaSession::class.java, "release")
        published.remove(session.sessionToken)
        controllers.filter { it.sessionToken == session.sessionToken }.forEach { shadowOf(it).executeOnSessionDestroyed() }
    }

    companion object {
        internal val published = HashMap<MediaSession.Token, MediaMetadata?>()
        internal val controllers = ArrayList<MediaController>()

        @JvmStatic @Resetter
        fun clear() {
            ShadowMediaSession.reset()
            published.clear()
            controllers.clear()
        }
    }
}

@Implements(MediaController::class)
class ShadowSessionController : ShadowMediaController() {
    @RealObject private lateinit var controller: MediaController

    @Implementation
    override fun __constructor__(context: Context, token: MediaSession.Token) {
        super.__constructor__(context, token)
        ShadowPublishingMediaSession.controllers += controller
        setMetadata(ShadowPublishingMediaSession.published[token])
    }
}
