/*
 * Adds an audio dashboard to activities that supply a container id. An AudioService.Connection
 * reports media session tokens while the activity is resumed, and each new token replaces the
 * dashboard fragment in that container. Back presses first collapse a visible dashboard.
 */
package com.obdaro.android.mln.application

import android.os.Bundle
import android.support.v4.media.session.MediaSessionCompat

import com.obdaro.android.mln.audio.AudioService
import com.obdaro.android.mln.audio.views.AudioDashboardFragment

import timber.log.Timber

abstract class AudioEnabledActivity : AppOpenEnabledActivity(), AudioDashboardFragment.DashboardHost {
    /**
     * Created only when getAudioFrameId returns non-null, which updateSessionToken relies on.
     */
    private var audioConnection: AudioService.Connection? = null

    private var sessionToken: MediaSessionCompat.Token? = null

    /**
     * When not null, we have a Audio Dashboard, this is the id of the container used to both
     * add/remove Audio Dashboard Fragments.
     */
    private var audioFrameId: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        audioFrameId = getAudioFrameId()
        audioConnection =
                if (null == audioFrameId)
                    null
                else
                    AudioService.Connection(this)
    }

    override fun onResume() {
        super.onResume()
        // Token callbacks are attached only between onResume and onPause, so dashboard
        // transactions happen while resumed.
        audioConnection?.onToken = this::updateSessionToken
    }

    override fun onPause() {
        super.onPause()
        audioConnection?.onToken = null
    }

    override fun onDestroy() {
        super.onDestroy()
        audioConnection?.release(this)
    }

    /**
     * Subclasses override this to return a container id; the default null turns the audio
     * dashboard off.
     */
    open fun getAudioFrameId(): Int? = null

    override fun onBackPressed() {
        val dashboard: AudioDashboardFragment? = audioFrameId?.let {
            supportFragmentManager.findFragmentById(it) as? AudioDashboardFragment
        }

        if (null != dashboard && dashboard.isDashVisible) {
            dashboard.toggleVisible()
        } else {
            super.onBackPressed()
        }
    }

    private fun updateSessionToken(token: MediaSessionCompat.Token?) {
        val containerId = audioFrameId
                ?: throw IllegalStateException("Session Token should not be updating if there is no audioFrameId")
        // Equal tokens leave the dashboard alone. A new token removes the old fragment and adds
        // one for it in a single transaction, while a null token only removes it.
        if (sessionToken != token) {
            Timber.d("updating session token from $sessionToken to $token")
            sessionToken = token

            val dashboard = supportFragmentManager.findFragmentById(containerId) as? AudioDashboardFragment
            val transaction = supportFragmentManager.beginTransaction()

            dashboard?.let {
                transaction.remove(dashboard)
            }

            token?.let {
                transaction.add(containerId, AudioDashboardFragment.newInstance(it))
            }

            transaction.commit()
        } else {
            Timber.d("")
        }
    }

    /**
     * Lets the dashboard ask its host to remove it.
     */
    override fun onRemoveDashboard(dashboard: AudioDashboardFragment) {
        supportFragmentManager.beginTransaction()
                .remove(dashboard)
                .commit()
    }
}
