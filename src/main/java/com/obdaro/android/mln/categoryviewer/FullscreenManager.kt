/*
 * Lets one subcategory id at a time own an activity's window and change its fullscreen UI flags,
 * its keep-screen-on flag, its requested orientation and a view moved into the decor view. Every
 * public request goes through getActivity, which drops it while the manager is locked, when the id
 * isn't the owner, or when the activity reference reads null. reset makes an id the owner and
 * returns the window to a plain state. stop records fullscreen, wake and pinned-view state in a
 * StoppedState and undoes it, and restart replays that record and re-enables the orientation
 * listener. clear stops the manager and drops the listener.
 */
package com.obdaro.android.mln.categoryviewer

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_USER
import android.content.res.Configuration
import android.hardware.SensorManager
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.kotlin.extensions.logName
import timber.log.Timber

internal class FullscreenManager(activity: Activity) : FullscreenManagerService {

    /**
     * Read through the WeakRef delegate; a null read makes isEnabled false and makes getActivity
     * refuse every request.
     */
    private val activityRef: Activity? by WeakRef(activity)

    private var orientationListener: OrientationEventListener? = null
    private var pinnedView: PinnedView? = null
    /**
     * System UI visibility taken when entering fullscreen, written back and reset to 0 when
     * leaving it.
     */
    private var saveUiFlags: Int = 0

    private var fullscreen: Boolean = false
    private var isScreenWoke: Boolean = false
    /**
     * Starts true, so every request is refused until reset. readyManager sets it back to true only
     * when the activity is missing.
     */
    private var isLocked = true
    private var owningSubcatId: String? = null

    /**
     * Filled by stop and replayed by restart. restart never clears it, so a second restart replays
     * the same record.
     */
    private var stopState: StoppedState? = null

    fun reset(subcatId: String, locked: Boolean, startWithSensor: Boolean? = null) {
        readyManager(subcatId, locked, startWithSensor)
    }

    fun stop() {
        Timber.i("Stopping manager with owningSubcat = $owningSubcatId")
        this.owningSubcatId?.let {
            // Captured before the undo calls below, because they set fullscreen and isScreenWoke
            // to false and pinnedView to null.
            stopState = StoppedState(it, fullscreen, isScreenWoke, pinnedView?.view)
            clearPinnedDecorView(it)
            setFullscreenUiFlags(it, false)
            keepScreenOn(it, false)
        }
        orientationListener?.disable()
        // Cleared last, because the undo calls above pass getActivity's owner check only while
        // this still holds the id.
        owningSubcatId = null
    }

    fun restart() {
        Timber.i("Restarting manager savedState=$stopState")
        stopState?.apply {
            // The owner is set first so the calls below pass the id check. isLocked is left as it
            // is, so a locked manager still ignores them.
            owningSubcatId = subcatId
            setFullscreenUiFlags(subcatId, fullscreen)
            keepScreenOn(subcatId, screenOn)
            // stop put this view back in its old parent, so pinning it again records that parent
            // anew.
            pinnedView?.let { pinViewToDecor(subcatId, it) }
        }
        orientationListener?.enable()
    }

    fun clear() {
        this.stop()
        orientationListener = null
    }

    override fun isEnabled(): Boolean = activityRef != null && !isLocked

    override val isFullscreen: Boolean get() = fullscreen

    override val orientation: Int get() = activityRef?.let { getOrientation(it) } ?: Configuration.ORIENTATION_UNDEFINED

    /**
     * Only the current owner may autoplay; after stop no id matches, because the owner is null.
     */
    override fun canAutoPlay(subcatId: String): Boolean = subcatId == owningSubcatId

    override fun forcePortraitTillRotate(subcatId: String) {
        val activity = getActivity(subcatId, "forcePortraitTillRotate") ?: return
        if (getOrientation(activity) != Configuration.ORIENTATION_PORTRAIT) {
            // The listener is created once and reused; the rate argument is passed to
            // OrientationEventListener as its sensor delay.
            orientationListener = orientationListener ?: (object : OrientationEventListener(activity, SensorManager.SENSOR_DELAY_NORMAL) {
                override fun onOrientationChanged(orientation: Int) {
                    // Releases only near the natural upright angle (0 to 9 or 351 to 359): 5
                    // releases, 45 does not. ORIENTATION_UNKNOWN (-1) is also outside the range
                    // and releases.
                    if (orientation !in 10..350) {
                        // Orientation is handed back to the system and the listener is dropped, so
                        // the next forced portrait builds a new one.
                        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                        this.disable()
                        orientationListener = null
                    }
                }
            })
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            orientationListener?.enable()
        }
    }

    override fun useRotationSensors(subcatId: String, useSensor: Boolean) {
        val activity = getActivity(subcatId, "useRotationSensors($useSensor)") ?: return
        // A pending force-portrait listener is dropped so it can't later switch the orientation to
        // unspecified over this choice.
        orientationListener?.disable()
        orientationListener = null
        activity.requestedOrientation = when (useSensor) {
            true -> SCREEN_ORIENTATION_USER
            false -> SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun setFullscreenUiFlags(subcatId: String, fullscreen: Boolean) {
        val activity = getActivity(subcatId, "setFullscreenUiFlags($fullscreen)") ?: return
        val decor = activity.window.decorView

        if (fullscreen) {
            // The current flags are kept so that leaving fullscreen can write them back.
            saveUiFlags = decor.systemUiVisibility
            decor.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        } else when (fullscreen) {
            this.fullscreen -> Timber.d("Ignoring request to change fullscreen to same value")
            else -> {
                decor.systemUiVisibility = saveUiFlags
                saveUiFlags = 0
            }
        }

        this.fullscreen = fullscreen
    }

    override fun pinViewToDecor(subcatId: String, view: View) {
        val activity = getActivity(subcatId, "pinViewToDecor") ?: return
        if (pinnedView?.view == view) {
            Timber.i("Ignoring request to pin the same view back to the decorView")
            return
        }

        // A different view pinned earlier goes back to its own parent first, so at most one view
        // is pinned.
        if (pinnedView != null) {
            clearPinnedDecorView(subcatId)
        }

        val decor = (activity.window.decorView as ViewGroup)
        // A view without a ViewGroup parent is added directly; clearing it later only detaches it
        // from the decor.
        val parent = view.parent as? ViewGroup
        parent?.removeView(view)
        decor.addView(view)
        pinnedView = PinnedView(view, parent)
        Timber.i("Pinned view ${view.logName()} -> ${parent.logName()}")
    }

    override fun clearPinnedDecorView(subcatId: String) {
        getActivity(subcatId, "clearPinnedDecorView") ?: return
        Timber.i("clearing pinned view ${pinnedView?.view?.logName()} -> ${pinnedView?.parent?.logName()}")

        // The child is removed from whatever holds it now, normally the decor, then re-added to
        // the remembered parent. addView without an index appends it at the end, not at its old
        // position.
        pinnedView?.let { (child, parent) ->
            (child.parent as? ViewGroup)?.removeView(child)
            parent?.addView(child)
        }

        pinnedView = null
    }

    override fun keepScreenOn(subcatId: String, screenOn: Boolean) {
        val activity = getActivity(subcatId, "keepScreenOn($screenOn)") ?: return
        val window = activity.window
        // When screenOn equals the current isScreenWoke (for example true while already woke), the
        // first branch only logs; otherwise the flag is added or cleared.
        when (screenOn) {
            this.isScreenWoke -> Timber.d("Ignoring request to keep screen in current wake state: woke:${this.isScreenWoke}")
            true -> window.addFlags(FLAG_KEEP_SCREEN_ON)
            false -> window.clearFlags(FLAG_KEEP_SCREEN_ON)
        }
        isScreenWoke = screenOn
    }

    private fun readyManager(subcatId: String, locked: Boolean, startWithSensor: Boolean? = null) {
        Timber.i("Resetting manager to subcat %s, locked = %s", subcatId, locked)
        // Unlocked and owned before the cleanup calls so getActivity lets them through. They undo
        // a pinned view, fullscreen flags and wake flag left by an earlier owner.
        isLocked = false
        owningSubcatId = subcatId
        Timber.d("Resetting window manager")
        clearPinnedDecorView(subcatId)
        setFullscreenUiFlags(subcatId, false)
        keepScreenOn(subcatId, false)
        // Sensor-driven rotation only when unlocked and startWithSensor is true; null or false
        // gives portrait.
        when {
            activityRef == null -> {
                Timber.w("manager reset after activity was destroyed")
                owningSubcatId = null
                isLocked = true
            }
            !locked && startWithSensor == true -> activityRef?.requestedOrientation = SCREEN_ORIENTATION_USER
            else -> activityRef?.requestedOrientation = SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * Checks run in order: lock, owner id, then activity. The first failing check logs and returns
     * null, and callers return early on null.
     */
    private fun getActivity(subcatId: String, request: String): Activity? {
        Timber.v("Method called %s for %s (owning=$owningSubcatId)", request, subcatId)
        return when {
            isLocked -> {
                Timber.d("Unable to %s on locked SubcatWindowManager", request)
                null
            }
            subcatId != owningSubcatId -> {
                Timber.d("Ignoring request with invalid subcategory id")
                null
            }
            activityRef != null -> activityRef
            else -> {
                Timber.w("Unable to %s on DEAD SubcatWindowManager", request)
                null
            }
        }
    }

    private fun getOrientation(activity: Activity): Int = activity.resources.configuration.orientation

    /**
     * parent is null when the view had no ViewGroup parent at pinning time.
     */
    private data class PinnedView(val view: View, val parent: ViewGroup?)

    private data class StoppedState(
        val subcatId: String,
        val fullscreen: Boolean,
        val screenOn: Boolean,
        val pinnedView: View?
    )
}
