package com.obdaro.android.mln.categoryviewer

import android.content.Context
import android.view.View
import androidx.annotation.UiThread
import com.google.android.exoplayer2.Player
import com.ixrotor.android.mln.kotlin.extensions.WeakRef

/** Fullscreen manager service interface. Access ONLY through the convenience functions in [FullscreenManagerService.Util]. ANY OTHER ACCESS PATTERN IS UNSUPPORTED. */
interface FullscreenManagerService {
    /** True if the fullscreen manager is currently enabled. */
    fun isEnabled(): Boolean

    /** True if the fullscreen manager is fullscreen. */
    val isFullscreen: Boolean

    /** The result of activity.getResources().getConfiguration().orientation */
    val orientation: Int

    /** True if the given subcategory currently owns the manager. */
    @UiThread
    fun canAutoPlay(subcatId: String): Boolean

    /** Force the owning activity into portrait mode until the next rotation event. */
    @UiThread
    fun forcePortraitTillRotate(subcatId: String)

    /** Enable or disable the use of device rotation sensors. Disabling will immediately force portrait mode. */
    @UiThread
    fun useRotationSensors(subcatId: String, useSensor: Boolean = true)

    /** Enable or disable fullscreen mode. Fullscreen mode hides the status and navigation bars and lets content lay out behind them. */
    @UiThread
    fun setFullscreenUiFlags(subcatId: String, fullscreen: Boolean)

    /** Moves [view] into the activity's decor view so it can cover the whole window.
     * Its previous parent is remembered so [clearPinnedDecorView] can put it back. */
    @UiThread
    fun pinViewToDecor(subcatId: String, view: View)

    /** Remove any pinned decor view set with [pinViewToDecor]. */
    @UiThread
    fun clearPinnedDecorView(subcatId: String)

    /** Change whether the OS should keep the screen lit for the owning activity. */
    @UiThread
    fun keepScreenOn(subcatId: String, screenOn: Boolean)

    /**
     * Anything that doesn't implement this is treated by allowsRotation as not allowing rotation.
     */
    interface Client {
        /** Used to communicate whether a subcat is allowed to lock its activity into fullscreen landscape mode. */
        fun isRotationAllowed(): Boolean
    }

    object Util {

        @JvmField
        val SERVICE_NAME: String = FullscreenManagerService::class.java.canonicalName!!

        @JvmStatic
        fun getService(context: Context): FullscreenManagerService? = context.getSystemService(SERVICE_NAME) as? FullscreenManagerService

        @JvmStatic
        fun allowsRotation(item: Any?): Boolean = (item as? Client)?.isRotationAllowed() ?: false

        @JvmStatic
        fun getWakeScreenOnPlayListener(context: Context, subcat: String): Player.EventListener =
            object : Player.EventListener {
                // Holding the context weakly lets the listener outlive it; once it is collected,
                // state changes are ignored.
                private val contextRef: Context? by WeakRef(context)

                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    when {
                        // The screen is kept on only while playback is ready and meant to play, so
                        // pausing, buffering, ending or going idle releases it.
                        playbackState == Player.STATE_READY && playWhenReady -> contextRef?.let { getService(it)?.keepScreenOn(subcat, true) }
                        else -> contextRef?.let { getService(it)?.keepScreenOn(subcat, false) }
                    }
                }
            }
    }
}
