/*
 * Shows a video stream fragment for a content target passed in by intent, with a custom toolbar
 * and a fullscreen manager tied to the matching subcategory. onCreate reads the target and
 * play-first flag, finds the subcategory from the content retriever's categories, and finishes
 * before adding the fragment if either lookup fails. Playback navigation and back presses go to
 * the fragment. The fullscreen manager is handed out through getSystemService and is restarted,
 * stopped and cleared in step with onStart, onStop and onDestroy.
 */
package com.obdaro.android.mln.app.ui.stream.video.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.app.ui.stream.video.fragments.VideoStreamFragment
import com.obdaro.android.mln.app.ui.stream.video.interfaces.PlayerActivity
import com.obdaro.android.mln.application.AudioEnabledActivity
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.categoryviewer.FullscreenManager
import com.obdaro.android.mln.categoryviewer.FullscreenManagerService
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.uri.MlnUri
import com.ixrotor.android.mln.views.utils.AppThemeTinter

class VideoStreamActivity : AudioEnabledActivity(), PlayerActivity {

    lateinit var toolbar: Toolbar
    /**
     * Assigned in onCreate once a target is found; the delegating methods below read it without a
     * check.
     */
    lateinit var streamFrag: VideoStreamFragment

    private var fullscreenManager: FullscreenManager? = null
    private var subcategory: Subcategory? = null

    private val STREAM_TAG = "stream"

    override fun getAutoPlay(): Boolean = streamFrag.autoPlay

    override fun returnToStream(fragTag: String) {
        streamFrag.returnToStream(fragTag)
    }

    override fun next() {
        streamFrag.next()
    }

    override fun previous() {
        streamFrag.previous()
    }

    override fun getAudioFrameId(): Int? {
        return R.id.audio_dash_frame
    }

    // Hands out the fullscreen manager to anything that looks it up as a system service
    override fun getSystemService(name: String): Any? {
        // Returns the manager only between its creation in onCreate and onDestroy nulling it; any
        // other name or time falls back to the platform lookup.
        if (FullscreenManagerService.Util.SERVICE_NAME == name && fullscreenManager != null) {
            return fullscreenManager!!
        }
        return super.getSystemService(name)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_video_stream)

        // The stub must be inflated first so the toolbar id exists for the lookup below.
        findViewById<ViewStub>(R.id.toolbar_stub).inflate()
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        // Throws if _title is missing or is not a TextView, naming the resource entry in the
        // message.
        val titleView = toolbar.findViewById<View>(R.id._title) as? TextView
                ?: throw IllegalStateException("Unable to find view with id " +
                        toolbar.resources.getResourceEntryName(R.id._title) + " and type TextView")
        titleView.text = getString(R.string.video_stream_activity_title)
        // Clears the built-in title so only the custom title view shows text.
        toolbar.title = ""

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        AppThemeTinter.colorizeToolbar(toolbar, null, -1, -1, this)

        isDarkMode = true

        // A missing extra, or one that is not an MlnUri, ends the activity here.
        val target = intent.extras?.getSerializable(VideoStreamActivity.EXTRA_TARGET_URI) as? MlnUri
        if (null == target) {
            finish()
            return
        }

        val playFirstVideoOverride = intent.extras?.getBoolean(VideoStreamActivity.EXTRA_PLAY_FIRST_VIDEO_OVERRIDE) ?: false
        streamFrag = VideoStreamFragment.newInstance(target, playFirstVideoOverride)

        if (null != target.categoryFilter) {
            // Takes the first category matching categoryFilter, then the first of its
            // subcategories matching subcategoryFilter; if the target has no subcategoryFilter,
            // the run block yields null even when a category matched.
            subcategory = MobileLocalNews.getContentRetriever().categories
                    .firstOrNull { target.categoryFilter?.call(it) == true }
                    ?.run { if (null != target.subcategoryFilter) subcategories.firstOrNull { target.subcategoryFilter?.call(it) == true } else null }
        }

        val sc = subcategory
        // Without a subcategory there is no id for the fullscreen manager or ad targeting, so the
        // fragment is never added.
        if (null == sc) {
            finish()
            return
        } else {
            fullscreenManager = FullscreenManager(this).also {
                // Both calls are keyed by the subcategory id, reset first and then the fullscreen
                // flags.
                it.reset(sc.id, false)
                it.setFullscreenUiFlags(sc.id, true)
            }
        }

        // Tagged with STREAM_TAG so the fragment can be found by tag later.
        supportFragmentManager.beginTransaction()
                .replace(R.id.container, streamFrag, STREAM_TAG)
                .commit()

        // Ad targeting is built from the resolved subcategory and the detected location.
        configureAdRequest(ContextId.CATEGORY, AdTargeting.fromSubcategory(sc, MobileLocalNews.getDetectedLocation()))
    }

    override fun onStart() {
        super.onStart()

        // The restart is skipped while isExpiring is set.
        if (!isExpiring) {
            fullscreenManager?.restart()
        }
    }

    override fun onStop() {
        super.onStop()

        fullscreenManager?.stop()
    }

    override fun onDestroy() {
        super.onDestroy()

        fullscreenManager?.clear()
        // Nulling the manager makes getSystemService fall back to the platform lookup afterwards.
        fullscreenManager = null
    }

    override fun onBackPressed() {
        // The fragment returns true when it consumed the press; otherwise normal back handling
        // runs.
        if (!streamFrag.backPressed()) {
            super.onBackPressed()
        }
    }

    override fun findAdContainerView(): CoordinatorLayout {
        return findViewById(R.id.coordinator_layout)
    }

    companion object {

        private val TAG = "VideoStreamActivity"

        /**
         * Both keys carry the class's simple name as a prefix, so they do not collide with other
         * extras.
         */
        private val EXTRA_TARGET_URI = VideoStreamActivity::class.java.getSimpleName() + ".EXTRA_TARGET_URI"
        private val EXTRA_PLAY_FIRST_VIDEO_OVERRIDE = VideoStreamActivity::class.java.getSimpleName() + ".EXTRA_PLAY_FIRST_VIDEO_OVERRIDE"

        @JvmStatic
        fun newIntent(context: Context, uri: MlnUri, playFirstVideoOverride: Boolean): Intent {
            val intent = Intent(context, VideoStreamActivity::class.java)
            intent.putExtra(VideoStreamActivity.EXTRA_TARGET_URI, uri)
            intent.putExtra(VideoStreamActivity.EXTRA_PLAY_FIRST_VIDEO_OVERRIDE, playFirstVideoOverride)
            return intent
        }
    }
}
