package com.obdaro.android.mln.audio.notification

import android.support.v4.media.session.PlaybackStateCompat
import com.obdaro.android.mln.audio.MediaSessionInteractor
import com.obdaro.android.mln.audio.data.AudioMetadata
import com.obdaro.mlndata.content.uri.MlnUri
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import timber.log.Timber

/**
 * The presenter for an Audio Notification.
 *  Takes as input the attached MediaSessionInteractor and attached View and keeps the View in sync with the session.
 */
class AudioNotificationPresenter(val controller: MediaSessionInteractor)
    : MediaSessionInteractor.Listener {

    private var viewRef: View? by WeakRef(null)
    private var isShowing: Boolean = false
    private var hasPrevious: Boolean = false
    private var hasNext: Boolean = false
    private var isPlaying: Boolean = false
    private var isLoading: Boolean = false
    private var metadata: AudioMetadata? = null

    private var viewState: ViewState = ViewState.IDLE

    // playback position while playing
    private var position: Long? = null

    var showing: Boolean
        get() = isShowing
        set(showing) {
            isShowing = showing
            syncView()
        }


    fun attach(view: View) {
        viewRef = view
        // always idle/clear on attach, listener should push init updates.
        viewState = ViewState.IDLE
        // Connecting after the reset lets the listener callbacks push the current session data
        // into an empty view.
        controller.connect(this)
        syncView()
    }

    fun detach() {
        viewRef = null
        // Detach does not clear the notification; it only forgets the view and resets the state,
        // so a later attach starts from IDLE.
        viewState = ViewState.IDLE
        controller.disconnect()
    }

    fun previous() {
        controller.skipToPrevious()
    }

    fun next() {
        controller.skipToNext()
    }

    fun playPause() {
        if (isPlaying) {
            controller.pause()
        } else {
            controller.play()
        }
    }


    /**
     * @see MediaSessionInteractor.Listener
     */
    override fun onMetaDataChanged(metadata: AudioMetadata?) {
        // Equal metadata is skipped so position or state callbacks never force a full metadata
        // refresh.
        if (this.metadata != metadata) {
            this.metadata = metadata
            syncView(dataUpdate = true)
        }
    }

    /**
     * @see MediaSessionInteractor.Listener
     */
    override fun onPositionChanged(position: Long) {
        this.position = position
        syncView()
    }

    /**
     * @see MediaSessionInteractor.Listener
     */
    override fun onStateChanged(state: Int, actions: Long) {
        val previous = (PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS and actions) != 0L
        val next = (PlaybackStateCompat.ACTION_SKIP_TO_NEXT and actions) != 0L
        val playing = state == PlaybackStateCompat.STATE_PLAYING
        val loading = state == PlaybackStateCompat.STATE_BUFFERING
        var update = false
        // Only a change in one of these four flags triggers a sync, so repeated state callbacks
        // with the same actions and state do not rebuild the notification.
        if (previous != hasPrevious || next != hasNext || playing != isPlaying || loading != isLoading) {
            update = true
        }
        hasPrevious = previous
        hasNext = next
        isPlaying = playing
        isLoading = loading
        // Playing always forces the notification to show, but stopping never hides it; only the
        // showing setter or onSessionDied set it back to false.
        if (isPlaying && !isShowing) isShowing = true
        // make sure this runs after the above values are set!
        if (update) syncView(actionUpdate = true)
    }

    /**
     * @see MediaSessionInteractor.Listener
     */
    override fun onSessionDied() {
        // isLoading is not reset here; a later onStateChanged replaces it.
        isShowing = false
        hasPrevious = false
        hasNext = false
        isPlaying = false
        metadata = null
        syncView()
    }

    /**
     * called to sync up the view to match the data within this presenter.
     * @param dataUpdate whether the underlying data (meta data) has been updated, true will result in a full view
     *                   update being applied to keep up to date
     * @param actionUpdate whether the underlying actions have changed and should be refreshed in the view
     */
    fun syncView(dataUpdate: Boolean = false, actionUpdate: Boolean = false) {
        // With no attached view nothing is synced and viewState stays put; attach resets it to
        // IDLE so the next sync rebuilds the notification.
        val view = viewRef ?: return

        val newViewState: ViewState = when {
            !isShowing -> ViewState.IDLE
            isPlaying -> ViewState.FOREGROUND
            else -> ViewState.BACKGROUND
        }

        val shouldBeForeground = newViewState == ViewState.FOREGROUND

        if (viewState != newViewState) Timber.i("syncing view from $viewState -> $newViewState")

        when {
            // Leaving IDLE builds the whole notification from current fields and enables the
            // receiver before setForeground, so the first posted notification already holds
            // actions, metadata and position.
            viewState == ViewState.IDLE && newViewState != ViewState.IDLE -> {
                createNotification(view)
                view.setReceiverEnabled(true)

                view.setForeground(shouldBeForeground)
            }
            // Entering IDLE passes whether the old state was FOREGROUND, so clearNotification
            // knows to stop the foreground state before removing the notification.
            viewState != ViewState.IDLE && newViewState == ViewState.IDLE -> {
                view.setReceiverEnabled(false)
                view.clearNotification(viewState == ViewState.FOREGROUND)
            }
            viewState != ViewState.IDLE && newViewState != ViewState.IDLE -> {
                // we are showing the view, simply update what changed.
                if (actionUpdate) {
                    view.setActions(hasPrevious, hasNext, isPlaying)
                    view.setLoading(isLoading)
                }
                if (dataUpdate) view.setMetadata(metadata?.iconUrl, metadata?.title, metadata?.description, metadata?.navUri)
                updatePosition(view)
                // A switch between FOREGROUND and BACKGROUND goes through setForeground, which
                // refreshes the notification itself; otherwise updateNotification applies the
                // changes made above.
                if (viewState != newViewState) {
                    Timber.d("Setting notification to foreground=%B", shouldBeForeground)
                    // this will handle an update if necessary
                    view.setForeground(shouldBeForeground)
                } else {
                    // but if we don't change a foreground status, we just want to update
                    view.updateNotification()
                }
            }
        }

        // Recorded last so the transition checks above compare against the state the view was
        // actually in.
        viewState = newViewState
    }

    private fun createNotification(view: View) {
        view.setActions(hasPrevious, hasNext, isPlaying)
        view.setMetadata(metadata?.iconUrl, metadata?.title, metadata?.description, metadata?.navUri)
        view.setLoading(isLoading)
        updatePosition(view)
    }

    private fun updatePosition(view: View) {
        // set the position for the views progressbar
        if (isPlaying && (metadata?.duration ?: 0) > 0) {
            view.setPosition(position)
        } else {
            view.setPosition(null)
        }
    }

    private enum class ViewState {
        IDLE,
        FOREGROUND,
        BACKGROUND,
    }

    /**
     * A view for altering the notification views.
     */
    interface View {

        /**
         * set whether the view should be marked as part of the foreground service.
         * @param foreground true will mark as a foreground notification, false will clear the notification
         */
        fun setForeground(foreground: Boolean)

        /**
         * set's the view to show the given metadata
         */
        fun setMetadata(icon: String?, title: String?, description: String?, navUri: MlnUri?)

        /**
         * configures the view differently depending on what actions can be taken. Playing etc.
         */
        fun setActions(hasPrevious: Boolean, hasNext: Boolean, isPlaying: Boolean)

        /**
         * refreshes the currently shown notification
         */
        fun updateNotification()

        /**
         * clears the current notification from the user
         * @param stopForeground whether the notification is currently in a foreground state and must be stopped before
         *                       clearing the notification
         */
        fun clearNotification(stopForeground: Boolean)

        /**
         * sets the current loading state
         */
        fun setLoading(isLoading: Boolean)

        // sets the current playing position. If null make sure the notification clears any timing
        fun setPosition(position: Long?)

        /**
         * changes whether the media button receiver should be registered or unregistered
         * @param enable true will register or enable the media button receiver, false will unregister/disable it
         */
        fun setReceiverEnabled(enable: Boolean)
    }

}
