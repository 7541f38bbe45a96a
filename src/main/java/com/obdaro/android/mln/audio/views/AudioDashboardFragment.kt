/*
 * Shows a slide-down audio control panel for the media session whose token arrives in the fragment
 * arguments, and relays user input to an AudioDashPresenter. Visibility is toggled from an
 * options-menu item or a tap on the click-out view, and a vertical drag on the panel can also
 * settle it open or closed. Each toggle animates the panel's slideAmount and attaches or detaches
 * the presenter. The presenter pushes playback state, position and metadata back through the View
 * callbacks, while button clicks and seek-bar drags go to it. The presenter is built in
 * onActivityCreated, so the attach and detach calls in onStart, onStop and toggleVisible rely on
 * that having run first.
 */
package com.obdaro.android.mln.audio.views

import android.animation.Animator
import android.animation.ObjectAnimator
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.media.session.MediaSessionCompat
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.audio.MediaSessionInteractor
import com.obdaro.android.mln.audio.data.AudioMetadata
import com.ixrotor.android.mln.kotlin.extensions.findDrawable

class AudioDashboardFragment : Fragment(), View.OnClickListener,
        SeekBar.OnSeekBarChangeListener,
        AudioDashPresenter.View, View.OnTouchListener {

    /**
     * -1 means no touch is in progress; ACTION_DOWN sets it and ACTION_UP resets it.
     */
    private var initialTouchPoint: Float = -1f
    private lateinit var optionsIcon: Drawable
    private lateinit var dashboardView: AudioDashboardViewGroup
    private lateinit var clickOutView: View
    private lateinit var presenter: AudioDashPresenter
    private lateinit var token: MediaSessionCompat.Token
    private var visibleAnimation: ObjectAnimator? = null
    var isDashVisible: Boolean = false
        private set
    /**
     * Holds the thumb position while the user drags the seek bar, so setPosition shows it instead
     * of incoming playback positions and the thumb is not pulled back mid-drag; null when no drag
     * is active.
     */
    private var userSeeking: Int? = null

    /**
     * Cancels any running animation before starting the new one so two animators never drive
     * slideAmount at once; the presenter is attached only while the dashboard is shown.
     */
    fun toggleVisible() {
        isDashVisible = !isDashVisible
        visibleAnimation?.cancel()
        visibleAnimation = createAnimator(isDashVisible).also {
            it.start()
        }

        if (isDashVisible) {
            presenter.attachView(this)
        } else {
            presenter.detachView()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fails fast when the fragment was not built through newInstance, since the presenter
        // cannot work without a session token.
        token = arguments?.getParcelable(ARGS_SESSION_TOKEN)
                ?: throw IllegalStateException("Unable to create audio dashboard fragment without a token")
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_audio_dashboard, container, false)
        // The safe cast turns a wrong view type into an error naming the resource, instead of a
        // ClassCastException.
        dashboardView = root.findViewById<View>(R.id.content_root) as? AudioDashboardViewGroup
                ?: throw IllegalStateException("Unable to find view with id ${root.resources.getResourceEntryName(R.id.content_root)} and " +
                "type AudioDashboardViewGroup")

        dashboardView.setControlListener(this)
        dashboardView.setSeekBarListener(this)
        dashboardView.setOnTouchListener(this)

        clickOutView = root.findViewById<View>(R.id.dash_click_out)
                ?: throw IllegalStateException("Unable to find view with id ${root.resources.getResourceEntryName(R.id.dash_click_out)} and " +
                "type View")
        clickOutView.setOnClickListener(this)

        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val context = requireActivity()
        // Built here because it needs the activity; onCreateOptionsMenu later uses it as the menu
        // icon.
        optionsIcon = ((context.findDrawable(R.drawable.ic_audio_dash))).apply {
            colorFilter = MobileLocalNews.getAppThemeTinter().invertibleColorFilter()
        }
        presenter = AudioDashPresenter(MediaSessionInteractor.Impl(context, token))
    }

    override fun onStart() {
        super.onStart()
        // After a stop and restart, the presenter is reattached only if the dashboard was showing.
        if (isDashVisible) {
            presenter.attachView(this)
        }
    }

    override fun onStop() {
        super.onStop()
        presenter.detachView()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        val item = menu.add(0, 0, 1, R.string.audio_dashboard)
        item.setIcon(optionsIcon).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The menu item is matched by its title, since it was added with id 0.
        return if (item.title == getString(R.string.audio_dashboard)) {
            toggleVisible()
            return true
        } else super.onOptionsItemSelected(item)
    }

    override fun updateState(hasNext: Boolean, hasPrevious: Boolean, isLoading: Boolean, isPlaying: Boolean) {
        dashboardView.setHasNext(hasNext)
        dashboardView.setHasPrevious(hasPrevious)

        // Loading wins over playing: isLoading=true with isPlaying=true shows the loading mode.
        when {
            isLoading -> dashboardView.setPlayModeLoading()
            isPlaying -> dashboardView.setPlayModePlaying()
            else -> dashboardView.setPlayModePaused()
        }
    }

    override fun setTimeline(isEnabled: Boolean, isSeekable: Boolean) {
        dashboardView.setPositionEnabled(isEnabled)
    }

    override fun setPosition(positionMs: Int, durationMs: Int) {
        // While dragging, the user's value overrides playback; e.g. userSeeking=42000 and
        // positionMs=10000 displays 42000.
        val position = userSeeking ?: positionMs
        dashboardView.updatePosition(position, durationMs)
    }

    override fun setMetadata(metadata: AudioMetadata?) {
        dashboardView.setTitle(metadata?.title)
        dashboardView.setStationImage(metadata?.iconUrl)
        dashboardView.setAuthor(metadata?.description)
    }

    override fun releaseSession() {
        (activity as? DashboardHost)?.onRemoveDashboard(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // A tap on the area outside the panel closes it.
            clickOutView.id -> toggleVisible()

            R.id.prevButton -> presenter.skipToPrevious()
            R.id.playButton -> presenter.pausePlay()
            R.id.nextButton -> presenter.skipToNext()
            else -> throw IllegalArgumentException("Received onClick for unknown view $view")
        }
    }

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                initialTouchPoint = event.rawY
            }
            // Drag view
            MotionEvent.ACTION_MOVE -> {
                // Only upward movement shifts the panel: a touch down at rawY 800 that moves to
                // 650 gives translationY -150; moving below the start point resets y to 0.
                if (event.rawY < initialTouchPoint) {
                    val drag = initialTouchPoint - event.rawY
                    dashboardView.translationY = -drag
                } else {
                    dashboardView.y = 0f
                }
            }
            MotionEvent.ACTION_UP -> {
                // The threshold is one twentieth of the screen height, e.g. 100 px on a 2000 px
                // screen. Starting at 800, a release at 750 (750 >= 700) keeps the panel open,
                // while a release at 650 closes it.
                val threshold = (resources.displayMetrics.heightPixels / 20)
                val open = event.rawY >= initialTouchPoint - threshold
                createAnimator(open).start()
                // Records the outcome so the next toggleVisible flips from this state.
                isDashVisible = open
                initialTouchPoint = -1f
            }
        }

        // Consuming every event keeps the MOVE and UP events of the gesture flowing to this
        // listener.
        return true
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Changes made in code arrive with fromUser false and are ignored, so position updates are
        // not echoed back to the presenter.
        if (fromUser) {
            userSeeking = progress
            presenter.onPositionChanged(progress.toLong())
        }
    }

    override fun onStartTrackingTouch(seekbar: SeekBar?) {
        // Seeds the drag with the current thumb position, so a touch without movement still seeks
        // to it.
        userSeeking = dashboardView.getSeekPosition()
    }

    override fun onStopTrackingTouch(seekbar: SeekBar?) {
        // The -1 fallback means no position was recorded, and in that case no seek is sent.
        val sought = userSeeking ?: -1
        userSeeking = null
        if (sought > -1)
            presenter.seekTo(sought.toLong())
    }

    private fun createAnimator(visible: Boolean): ObjectAnimator {
        // slideAmount runs toward 1 when showing and toward 0 when hiding.
        val property = if (visible) 1f else 0f

        return ObjectAnimator.ofFloat(dashboardView, "slideAmount", property).apply {
            duration = ANIMATION_DURATION
            interpolator = DecelerateInterpolator()
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    // The panel is made visible at the start so the slide-in can be seen, and
                    // hidden only at the end so the slide-out plays fully.
                    dashboardView.visibility = View.VISIBLE
                    clickOutView.visibility = if (!visible) View.GONE else View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (!visible) dashboardView.visibility = View.GONE
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
        }
    }

    /**
     * Implemented by the host activity. releaseSession asks it to remove this dashboard and does
     * nothing if the activity does not implement it.
     */
    interface DashboardHost {
        fun onRemoveDashboard(dashboard: AudioDashboardFragment)
    }

    companion object {
        /**
         * Animation length in milliseconds.
         */
        private const val ANIMATION_DURATION = 333L

        private const val ARGS_SESSION_TOKEN = "AudioDashboardFragment.ARGS_SESSION_TOKEN"

        @JvmStatic
        fun newInstance(token: MediaSessionCompat.Token): AudioDashboardFragment {
            return AudioDashboardFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARGS_SESSION_TOKEN, token)
                }
            }
        }
    }
}
